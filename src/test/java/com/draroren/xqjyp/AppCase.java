package com.draroren.xqjyp;

import android.content.Context;
import android.content.SharedPreferences;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import phone.Phone;

/**
 * Test helper: starts the web-service stand-in in-process (a fresh store per test) and drives the app
 * from its start with the phone stand-in's commands.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppCase {
    protected final Phone phone = new Phone();

    @Before
    public void startServer() throws Exception { phone.startServer(); }

    @After
    public void stopServer() { phone.server.stop(); System.out.print(phone.out); }

    /** Starts the launcher activity, as tapping the app's icon does. */
    protected void start() { phone.launch(); }

    protected void run(String... commands) throws Exception { for (String c : commands) phone.exec(c); }

    protected String screen() { return phone.top() == null ? null : phone.top().getClass().getSimpleName(); }

    protected String toast() { return ShadowToast.getTextOfLatestToast(); }

    protected SharedPreferences prefs() { return RuntimeEnvironment.getApplication().getSharedPreferences("loginok", Context.MODE_PRIVATE); }

    /** Records every activity start from now on, also those outside the app (which the phone only names). */
    protected java.util.List<android.content.Intent> watchStarts() {
        java.util.List<android.content.Intent> seen = new java.util.ArrayList<>();
        android.app.ActivityThread.currentActivityThread().getInstrumentation().addMonitor(new android.app.Instrumentation.ActivityMonitor() {
            @Override
            public android.app.Instrumentation.ActivityResult onStartActivity(android.content.Intent i) { seen.add(i); return null; }
        });
        return seen;
    }

    /** Pulls the list down and lets go, as a finger does to refresh it. */
    protected void pull(android.view.View list) {
        long t = android.os.SystemClock.uptimeMillis();
        list.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, 100, 100, 0));
        list.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 50, android.view.MotionEvent.ACTION_MOVE, 100, 600, 0));
        list.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 100, android.view.MotionEvent.ACTION_UP, 100, 600, 0));
    }

    /** From the start with nothing saved: the splash hands over to Login, where the phone and password are typed. */
    protected void signIn(String tel, String pwd) throws Exception {
        start();
        run("wait 3500", "type username " + tel, "type password " + pwd, "tap btn_login", "wait 500");
    }
}
