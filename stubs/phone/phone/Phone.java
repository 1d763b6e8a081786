// Stand-in for the phone: Robolectric hosts the app; this class plays the phone's part. It starts the
// web-service stand-in (stubs/server) on a free loopback port, points the JVM's HTTP proxy at it, starts the
// launcher activity as the launcher intent would, creates each activity the app starts and brings back the
// one below when one finishes (results delivered), and runs typed commands (see README.md):
// show, tap, type, back, wait, shot, open, send, network, picture, restart. It answers the system's crop screen and
// gives the media player a clip for any source. Run by stubs/phone/run.
package phone;

import android.app.*;
import android.content.*;
import android.content.pm.*;
import android.graphics.*;
import android.net.*;
import android.os.*;
import android.view.*;
import android.widget.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.*;

import java.io.*;
import java.util.*;
import java.util.concurrent.ThreadPoolExecutor;

import center.Center;
import com.lanlanex.app.sdkdevcenter.CM_SDKDevCenter;
import server.Server;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Phone {
    static class Screen { ActivityController<? extends Activity> ctl; Activity a; int requestCode; }

    public final Deque<Screen> stack = new ArrayDeque<>();
    public Server server;
    public Center center;
    public final StringBuilder out = new StringBuilder();
    String lastToast;

    @Test
    public void run() throws Exception {
        String script = System.getProperty("phone.script", "");
        BufferedReader in = new BufferedReader(new InputStreamReader(script.isEmpty() ? System.in : new FileInputStream(script), "UTF-8"));
        Runtime.getRuntime().addShutdownHook(new Thread(() -> { if (!ended) System.out.println("(the app ended the process)"); }));
        boot();
        flush();
        for (String line; (line = in.readLine()) != null; ) {
            if (line.trim().isEmpty() || line.trim().startsWith("#")) continue;
            System.out.println("> " + line.trim());
            try { exec(line.trim()); } catch (Throwable e) { say("error: " + e); e.printStackTrace(); }
            flush();
        }
        server.stop();
        center.stop();
        ended = true;
    }

    boolean ended;

    void flush() { System.out.print(out); out.setLength(0); }

    void say(String s) { out.append(s).append('\n'); }

    /** Starts the web-service stand-in and the launcher activity. */
    public void boot() throws IOException {
        startServer();
        launch();
    }

    public void startServer() throws IOException { server = Server.startAsProxy(); startCenter(); }

    /** Starts the monitoring-centre stand-in (stubs/center) and points the app's center_config settings at it. */
    public void startCenter() throws IOException {
        center = Center.start();
        app().getSharedPreferences(CM_SDKDevCenter.PREFS_NAME, Context.MODE_PRIVATE).edit()
                .putString("center_host", "127.0.0.1").putInt("center_port", center.port()).commit();
    }

    Application app() { return RuntimeEnvironment.getApplication(); }

    /** Starts the launcher activity, as tapping the app's icon does. */
    public void launch() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED); // the phone's SD card is in
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(5000, 0)); // any source plays a 5 s clip
        Intent i = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        if (i == null) i = new Intent(Intent.ACTION_MAIN).setClassName(app(), app().getPackageName() + ".activity.Splash");
        start(i.addCategory(Intent.CATEGORY_LAUNCHER), -1);
        settle(0);
    }

    /** Runs one command line; what it shows goes to {@link #out}. */
    public void exec(String line) throws Exception {
        String[] w = line.split("\\s+", 2);
        String arg = w.length > 1 ? w[1] : "";
        switch (w[0]) {
            case "show": show(); break;
            case "tap": tap(arg); settle(0); break;
            case "type": {
                String[] a = arg.split("\\s+", 2);
                View v = find(a[0]);
                if (v instanceof TextView) ((TextView) v).setText(a.length > 1 ? a[1] : "");
                else say("no text field " + a[0]);
                settle(0);
                break;
            }
            case "back": back(); settle(0); break;
            case "wait": settle(Long.parseLong(arg.trim())); break;
            case "shot": shot(arg.trim()); break;
            case "open": {
                String[] a = arg.split("\\s+");
                ComponentName c = activity(a[0]);
                if (c == null) { say("no such activity in the manifest: " + a[0]); break; }
                Intent i = extras(new Intent().setComponent(c), a).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                start(i, -1);
                settle(0);
                break;
            }
            case "send": {
                String[] a = arg.split("\\s+");
                app().sendBroadcast(extras(new Intent(a[0]), a));
                settle(0);
                break;
            }
            case "network": network(!arg.trim().equals("off")); break;
            case "picture": picture(arg.trim()); break;
            case "restart":
                while (!stack.isEmpty()) { Screen s = stack.pop(); quietly(() -> s.ctl.pause().stop().destroy()); }
                shadowOf(app()).clearNextStartedActivities();
                while (shadowOf(app()).getNextStartedActivityForResult() != null) { }
                launch();
                break;
            default: say("unknown command: " + w[0]);
        }
    }

    /** Extras from k=v words (k:i=1 int, k:l=1 long, k:b=true boolean, else String). */
    static Intent extras(Intent i, String[] words) {
        for (int n = 1; n < words.length; n++) {
            int e = words[n].indexOf('=');
            if (e < 0) continue;
            String k = words[n].substring(0, e), v = words[n].substring(e + 1);
            if (k.endsWith(":i")) i.putExtra(k.substring(0, k.length() - 2), Integer.parseInt(v));
            else if (k.endsWith(":l")) i.putExtra(k.substring(0, k.length() - 2), Long.parseLong(v));
            else if (k.endsWith(":b")) i.putExtra(k.substring(0, k.length() - 2), Boolean.parseBoolean(v));
            else i.putExtra(k, v);
        }
        return i;
    }

    ComponentName activity(String name) throws PackageManager.NameNotFoundException {
        for (ActivityInfo ai : app().getPackageManager().getPackageInfo(app().getPackageName(), PackageManager.GET_ACTIVITIES).activities)
            if (ai.name.equals(name) || ai.name.endsWith("." + name)) return new ComponentName(ai.packageName, ai.name);
        return null;
    }

    // ---- activities: start, finish, results ------------------------------------------------------------

    public Activity top() { return stack.isEmpty() ? null : stack.peek().a; }

    @SuppressWarnings("unchecked")
    void start(Intent intent, int requestCode) {
        ComponentName c = intent.getComponent();
        if (c == null) {
            ResolveInfo ri = app().getPackageManager().resolveActivity(intent, 0);
            if (ri != null && ri.activityInfo != null && ri.activityInfo.packageName.equals(app().getPackageName()))
                c = new ComponentName(ri.activityInfo.packageName, ri.activityInfo.name);
        }
        if (c == null && "com.android.camera.action.CROP".equals(intent.getAction()) && top() != null) { crop(intent, requestCode); return; }
        if (c == null || !c.getPackageName().equals(app().getPackageName())) { say("(outside the app) " + intent); return; }
        Class<? extends Activity> cls;
        int mode = ActivityInfo.LAUNCH_MULTIPLE;
        try {
            cls = (Class<? extends Activity>) Class.forName(c.getClassName());
            mode = app().getPackageManager().getActivityInfo(c, 0).launchMode;
        } catch (Exception e) { say("(cannot start " + c.getClassName() + ": " + e + ")"); return; }
        boolean clearTop = (intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0 || mode == ActivityInfo.LAUNCH_SINGLE_TASK;
        // Here FLAG_ACTIVITY_CLEAR_TASK empties the stack on its own, whereas Android ignores that
        // flag unless FLAG_ACTIVITY_NEW_TASK is set in the same intent.
        if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0) while (!stack.isEmpty()) { Screen s = stack.pop(); quietly(() -> s.ctl.pause().stop().destroy()); }
        Screen same = null;
        for (Screen s : stack) if (s.a.getClass() == cls && !s.a.isFinishing()) { same = s; break; }
        // Unlike Android, launchMode singleInstance is not handled here. An intent for such an
        // activity that already exists pushes a second instance. Android keeps one instance in its
        // own task and delivers the intent to it.
        if (same != null && (clearTop || mode == ActivityInfo.LAUNCH_SINGLE_TOP && same == stack.peek())) {
            while (stack.peek() != same) { Screen s = stack.pop(); quietly(() -> s.ctl.pause().stop().destroy()); }
            if (mode != ActivityInfo.LAUNCH_MULTIPLE || (intent.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0) {
                Screen s = same;
                quietly(() -> s.ctl.newIntent(intent));
                quietly(() -> s.ctl.restart().resume());
                say("[screen] " + cls.getSimpleName() + " (again)");
                return;
            }
            Screen old = stack.pop();
            quietly(() -> old.ctl.pause().stop().destroy());
        }
        Screen below = stack.peek();
        if (below != null) quietly(() -> below.ctl.pause());
        Screen s = new Screen();
        s.requestCode = requestCode;
        try {
            s.ctl = Robolectric.buildActivity(cls, intent).setup();
            s.a = s.ctl.get();
            stack.push(s);
            say("[screen] " + cls.getSimpleName());
        } catch (Throwable e) {
            say("(crash starting " + cls.getSimpleName() + ": " + e + ")");
            e.printStackTrace();
            if (below != null) quietly(() -> below.ctl.resume());
            return;
        }
        if (below != null) quietly(() -> below.ctl.stop());
    }

    /** Creates the activities the app started and closes the finished ones, until nothing changes. */
    void follow() {
        for (boolean changed = true; changed; ) {
            changed = false;
            List<ShadowActivity.IntentForResult> started = new ArrayList<>();
            for (ShadowActivity.IntentForResult r; (r = shadowOf(app()).getNextStartedActivityForResult()) != null; ) started.add(0, r);
            shadowOf(app()).clearNextStartedActivities();
            for (ShadowActivity.IntentForResult r : started) { start(r.intent, r.requestCode); changed = true; }
            for (Intent i; (i = shadowOf(app()).getNextStartedService()) != null; changed = true) service(i);
            for (Screen s : new ArrayList<>(stack)) {
                if (!s.a.isFinishing() && !s.a.isDestroyed()) continue;
                changed = true;
                boolean wasTop = s == stack.peek();
                stack.remove(s);
                // A finished activity that is not on top is only destroyed here, and any result it
                // set is dropped. Android still passes that result to the activity that started it
                // for a result.
                if (!wasTop) { quietly(() -> s.ctl.destroy()); continue; }
                quietly(() -> s.ctl.pause());
                Screen t = stack.peek();
                if (t != null) {
                    quietly(() -> t.ctl.restart());
                    if (s.requestCode >= 0) quietly(() -> shadowOf(t.a).callOnActivityResult(s.requestCode, shadowOf(s.a).getResultCode(), shadowOf(s.a).getResultIntent()));
                    quietly(() -> t.ctl.resume());
                    say("[screen] " + t.a.getClass().getSimpleName() + " (back)");
                } else say("(app closed: no activity left)");
                quietly(() -> s.ctl.stop().destroy());
            }
        }
    }

    final Map<String, Service> services = new HashMap<>();

    /** Runs a service the app started, as the system would: created once, then each start delivered. */
    @SuppressWarnings("unchecked")
    void service(Intent i) {
        ComponentName c = i.getComponent();
        if (c == null || !c.getPackageName().equals(app().getPackageName())) return;
        quietly(() -> {
            Service sv = services.get(c.getClassName());
            try {
                if (sv == null) services.put(c.getClassName(), sv = Robolectric.buildService((Class<? extends Service>) Class.forName(c.getClassName()), i).create().get());
            } catch (ClassNotFoundException e) { throw new RuntimeException(e); }
            // The startId passed here is the number of distinct services created so far, not a
            // per-start number. Android gives each start request its own startId, so repeated
            // starts of one service all receive the same value in this stub.
            sv.onStartCommand(i, 0, services.size());
        });
    }

    static void quietly(Runnable r) {
        try { r.run(); } catch (Throwable e) { System.err.println("phone: " + e); }
    }

    /** Lets the app run for ms of clock time, waiting for its background work and main-thread messages. */
    public void settle(long ms) {
        long done = 0;
        do {
            int quiet = 0;
            for (int n = 0; n < 400 && quiet < 3; n++) {
                shadowOf(Looper.getMainLooper()).idle();
                follow();
                boolean busy = server.busy() > 0 || ((ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR).getActiveCount() > 0;
                quiet = busy ? 0 : quiet + 1;
                try { Thread.sleep(busy ? 20 : 15); } catch (InterruptedException e) { return; }
            }
            long step = Math.min(100, ms - done);
            if (step > 0) shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(step));
            done += Math.max(step, 0);
        } while (done < ms);
        follow();
        List<ShadowLog.LogItem> sms = ShadowLog.getLogsForTag("SMSSDK");
        for (; smsSeen < sms.size(); smsSeen++) say("[sms] " + sms.get(smsSeen).msg);
    }

    int smsSeen;

    // ---- the screen: views, dialog, toast ---------------------------------------------------------------

    Dialog dialog() {
        for (Dialog d : ShadowDialog.getShownDialogs()) if (d.isShowing()) return d;
        return null;
    }

    List<View> roots() {
        List<View> l = new ArrayList<>();
        Dialog d = dialog();
        if (d != null && d.getWindow() != null) l.add(d.getWindow().getDecorView());
        if (top() != null) l.add(top().getWindow().getDecorView());
        return l;
    }

    String idName(View v) {
        if (v.getId() == View.NO_ID || v.getId() < 0x01000000) return "";
        try { return v.getResources().getResourceEntryName(v.getId()); } catch (Exception e) { return ""; }
    }

    public void show() {
        Activity a = top();
        say("activity: " + (a == null ? "(none)" : a.getClass().getName()));
        Dialog d = dialog();
        if (d != null) { say("dialog: " + d.getClass().getSimpleName()); list(d.getWindow().getDecorView(), 1); }
        if (a != null) list(a.getWindow().getDecorView(), 1);
        String t = ShadowToast.getTextOfLatestToast();
        if (t != null) say("toast: " + t + (t.equals(lastToast) ? " (seen before)" : ""));
        lastToast = t;
    }

    void list(View v, int depth) {
        if (v.getVisibility() != View.VISIBLE) return;
        String id = idName(v), text = v instanceof TextView ? ((TextView) v).getText().toString().replace('\n', ' ') : "";
        if (!id.isEmpty() || !text.isEmpty() || v instanceof ImageView && v.hasOnClickListeners())
            say("  ".repeat(Math.min(depth, 8)) + (id.isEmpty() ? "-" : id) + " " + v.getClass().getSimpleName() + (text.isEmpty() ? "" : " \"" + text + "\"")
                    + (v instanceof CompoundButton ? (((CompoundButton) v).isChecked() ? " [on]" : " [off]") : ""));
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) list(((ViewGroup) v).getChildAt(i), depth + 1);
    }

    /** The first shown view with that id name, else with exactly that text (the dialog first). */
    public View find(String key) {
        for (View root : roots()) { View v = find(root, key, true); if (v != null) return v; }
        for (View root : roots()) { View v = find(root, key, false); if (v != null) return v; }
        return null;
    }

    View find(View v, String key, boolean byId) {
        if (!v.isShown()) return null;
        if (byId ? idName(v).equals(key) : v instanceof TextView && ((TextView) v).getText().toString().equals(key)) return v;
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
            View f = find(((ViewGroup) v).getChildAt(i), key, byId);
            if (f != null) return f;
        }
        return null;
    }

    public void tap(String key) {
        View v = find(key);
        if (v == null) { say("nothing to tap: " + key); return; }
        for (View x = v; x != null; x = x.getParent() instanceof View ? (View) x.getParent() : null) {
            if (x.getParent() instanceof AdapterView && !(x.hasOnClickListeners())) {
                AdapterView<?> av = (AdapterView<?>) x.getParent();
                int pos = av.getPositionForView(x);
                av.performItemClick(x, pos, av.getItemIdAtPosition(pos));
                return;
            }
            if (x.hasOnClickListeners() || x instanceof CompoundButton) { x.performClick(); return; }
        }
        v.performClick();
    }

    void back() {
        Dialog d = dialog();
        if (d != null) { d.onBackPressed(); return; }
        Activity a = top();
        if (a == null) return;
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    void shot(String file) throws IOException {
        Activity a = top();
        if (a == null) { say("nothing on screen"); return; }
        View v = a.getWindow().getDecorView();
        Bitmap b = Bitmap.createBitmap(Math.max(1, v.getWidth()), Math.max(1, v.getHeight()), Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);
        v.draw(c);
        Dialog d = dialog();
        if (d != null) {
            View dv = d.getWindow().getDecorView();
            c.drawColor(0x66000000);
            c.translate((b.getWidth() - dv.getWidth()) / 2f, (b.getHeight() - dv.getHeight()) / 2f);
            dv.draw(c);
        }
        try (FileOutputStream o = new FileOutputStream(file)) { b.compress(Bitmap.CompressFormat.PNG, 100, o); }
        say("saved " + file + " (" + b.getWidth() + "x" + b.getHeight() + ")");
    }

    /** The phone's crop screen: the picture from the intent's data, scaled to outputX x outputY, written as JPEG to EXTRA_OUTPUT. */
    void crop(Intent i, int requestCode) {
        Bitmap picture = BitmapFactory.decodeFile(i.getData().getPath());
        if (picture == null) { say("(crop screen: no picture at " + i.getData() + ")"); return; }
        Uri to = i.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT);
        Bitmap cropped = Bitmap.createScaledBitmap(picture, i.getIntExtra("outputX", picture.getWidth()), i.getIntExtra("outputY", picture.getHeight()), true);
        try (FileOutputStream o = new FileOutputStream(to.getPath())) {
            cropped.compress(Bitmap.CompressFormat.JPEG, 90, o);
        } catch (IOException e) { say("(crop screen: " + e + ")"); return; }
        say("[crop screen] " + to.getPath());
        shadowOf(top()).callOnActivityResult(requestCode, Activity.RESULT_OK, new Intent().setData(to));
    }

    /** Copies a file of this machine into the phone's DCIM/Camera, as taking a photo would. */
    void picture(String file) throws IOException {
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera");
        dir.mkdirs();
        File to = new File(dir, new File(file).getName());
        java.nio.file.Files.copy(new File(file).toPath(), to.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        say("picture " + to);
    }

    /** The device's connectivity as the app reads it; offline, the web service cannot be reached either. */
    public void network(boolean on) {
        ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(on ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
        shadowOf(cm).setDefaultNetworkActive(on);
        server.offline = !on;
        say("network " + (on ? "on" : "off"));
    }
}
