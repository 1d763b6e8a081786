/*
 * Exercises the video-monitoring module against phone.center, whose received list records the
 * commands sent to it as strings: signing in to the centre, the device tree with an offline
 * device, a channel's live view with quality and pan-tilt commands, a sign-out and a high port,
 * and the answers given when there is no network or no centre. Each test stops the centre
 * afterwards.
 */
package com.draroren.xqjyp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.lanlanex.app.center.MyPlayerController;
import com.lanlanex.app.center.videomgr.PlayerData;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** Home module 9 signs in to the monitoring centre, shows its device tree and a channel's live view. */
public class MonitoringTest extends AppCase {
    /**
     * Runs after every test, including noNetworkOrNoCentreIsAnswered, which has already stopped
     * the centre once itself.
     */
    @After
    public void stopCenter() { phone.center.stop(); }

    @Test
    public void deviceListAndLiveView() throws Exception {
        signIn("13800000001", "123456");
        run("tap 视频监控", "wait 2000");
        assertEquals("CM_MainActivity", screen());
        assertEquals("设备列表", text("textTitle"));
        assertNotNull(phone.find("大一班教室"));
        run("tap 厨房", "wait 500");                       // offline: its channels are not shown
        assertEquals("设备列表", text("textTitle"));
        run("tap 幼儿园大门", "wait 500");
        assertNotNull(phone.find("操场"));
        run("tap 大门口", "wait 1500");
        assertEquals("CM_MonitorActivity", screen());
        assertEquals("大门口", text("textTitle"));
        // The player state is read from the controller the application returns, not from the
        // screen.
        assertEquals(PlayerData.MonitorStatus.PLAYING, MyPlayerController
                .getMyPlayerController(RuntimeEnvironment.getApplication()).getPlayerController().currentStatus());
        run("tap plus_btn", "tap 高清", "wait 300");
        assertEquals("5F", text("frame_txt"));
        assertTrue(phone.center.received.contains("4100/103"));   // frame rate / quality asked of the centre
        View up = phone.find("up_btn");                            // PTZ: pressing and releasing sends move and stop
        // The touch events are dispatched directly instead of tapped, so the down and the up each
        // reach the button on their own.
        up.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        up.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        run("wait 300");
        // Exactly two identical commands are expected, one for the press and one for the release;
        // a lost or an extra one fails the count.
        assertEquals(2, phone.center.received.stream().filter("4099/77"::equals).count());
        run("back", "wait 500");
        assertEquals("CM_MainActivity", screen());
        assertTrue(phone.center.received.contains("4100/2"));     // the channel was closed
        run("back", "wait 300", "back", "wait 500");               // up to the top and out: logs out of the centre
    }

    @Test
    public void centreAddressSurvivesSignOut() throws Exception {
        signIn("13800000001", "123456");
        // Signing out and back in must keep the centre settings, so the second visit reaches the
        // device list without entering them again.
        run("tap 我的", "tap tr_logout", "wait 300", "type username 13800000001", "type password 123456", "tap btn_login", "wait 1000");
        run("tap 视频监控", "wait 2000");
        assertEquals("CM_MainActivity", screen());
        assertNotNull(phone.find("大一班教室"));
        run("back", "wait 500");                                   // out: logs out of the centre
    }

    @Test
    public void highCentrePortIsAccepted() throws Exception {
        signIn("13800000001", "123456");
        // 40000 is above 32767, the largest signed 16-bit value, yet the login is expected to
        // reach the device list.
        run("open CM_LoginActivity", "type cm_port_edit 40000", "tap cm_login_btn", "wait 2000");
        assertEquals("CM_MainActivity", screen());
        run("back", "wait 500");                                   // out: logs out of the centre
    }

    @Test
    public void noNetworkOrNoCentreIsAnswered() throws Exception {
        signIn("13800000001", "123456");
        run("network off", "tap 视频监控", "wait 300");
        assertNotNull(phone.find("无网络连接"));
        run("tap 取消", "wait 300", "network on");
        // Nothing reached the centre while the network was off.
        assertTrue(phone.center.received.isEmpty());
        // With the network back but the centre stopped, the connection itself fails; the app must
        // stay on the tabs, answer with a toast and close its progress dialog.
        phone.center.stop();
        run("tap 视频监控", "wait 1000");
        assertEquals("MainTabActivity", screen());
        assertEquals("连接服务器失败", toast());
        assertNull(phone.find("正在登录..."));                     // the progress dialog is closed
    }

    /**
     * Reads a TextView's text by id; a missing view or one of another type fails with an exception
     * rather than an assertion.
     */
    private String text(String id) { return ((TextView) phone.find(id)).getText().toString(); }
}
