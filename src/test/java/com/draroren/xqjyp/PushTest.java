/*
 * Sends JPush broadcasts to the app and checks the result: a custom message shows as a toast only
 * while the main tabs are in front, and opening a notification brings the tabs forward, or for
 * msg_type 7 also starts a package-archive intent.
 */
package com.draroren.xqjyp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import org.junit.Test;

import java.util.List;

/** Push messages reach the open main tabs; tapping a notification opens them, or the update for type 7. */
public class PushTest extends AppCase {
    @Test
    public void aMessageShowsOnlyWhileTheTabsAreInFront() throws Exception {
        signIn("13800000001", "123456");
        run("send cn.jpush.android.intent.MESSAGE_RECEIVED cn.jpush.android.MESSAGE=明天上午开家长会");
        assertEquals("明天上午开家长会", toast());
        run("tap 成长记录", "wait 300",
                "send cn.jpush.android.intent.MESSAGE_RECEIVED cn.jpush.android.MESSAGE=下午提前放学");
        // With another screen in front, the message gives no toast of its own, so the last toast
        // differs from it.
        assertNotEquals("下午提前放学", toast());
    }

    @Test
    public void tappingANotificationOpensTheTabsOrTheUpdate() throws Exception {
        signIn("13800000001", "123456");
        run("tap 成长记录", "wait 300");
        run("send cn.jpush.android.intent.NOTIFICATION_OPENED cn.jpush.android.EXTRA={\"msg_type\":\"2\"}", "wait 300");
        assertEquals("MainTabActivity", screen());
        // The tabs are brought forward with the isjpush extra set to true.
        assertTrue(phone.top().getIntent().getBooleanExtra("isjpush", false));

        List<Intent> started = watchStarts();
        // Type 7 keeps the tabs in front and starts exactly one intent, typed as an Android
        // package archive.
        run("send cn.jpush.android.intent.NOTIFICATION_OPENED cn.jpush.android.EXTRA={\"msg_type\":\"7\"}", "wait 1000");
        assertEquals("MainTabActivity", screen());
        assertEquals(1, started.size());
        assertEquals("application/vnd.android.package-archive", started.get(0).getType());
    }
}
