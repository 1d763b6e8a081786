/*
 * Checks the tab host after sign-in: which embedded activity each tab shows, and how back and the
 * search key leave it.
 */
package com.draroren.xqjyp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.TabActivity;
import android.view.KeyEvent;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** The main tabs Home, Messages, Guidance, Me; back asks to be pressed again before quitting. */
public class MainTabsTest extends AppCase {
    /**
     * Reads the simple class name of the activity the tab host's local activity manager has in
     * front, so it works only while the top screen is a TabActivity.
     */
    private String tab() {
        return ((TabActivity) phone.top()).getLocalActivityManager().getCurrentActivity().getClass().getSimpleName();
    }

    @Test
    public void tabsSwitchAndBackAsksBeforeQuitting() throws Exception {
        signIn("13800000001", "123456");
        assertEquals("MainTabActivity", screen());
        assertEquals("HomeActivity", tab());
        run("tap 消息");
        assertEquals("ConversationListActivity", tab());
        run("tap 指导");
        assertEquals("GuidanceActivity", tab());
        run("tap 我的");
        assertEquals("PersonActivity", tab());

        // The first back stays on the tabs and shows the press-again hint; the second closes them,
        // so screen() has nothing left to name.
        run("back");
        assertEquals("MainTabActivity", screen());
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.press_again_to_quit), toast());
        run("back");
        assertNull(screen());
    }

    @Test
    public void searchKeyBringsTabsBackWithoutTheQuitHint() throws Exception {
        signIn("13800000001", "123456");
        run("tap 成长记录", "wait 300");
        assertEquals("GrowthNoteActivity", screen());
        // The search key is dispatched straight to the top activity; the single back that follows
        // then quits, showing that no press-again hint was armed on the way back to the tabs.
        phone.top().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_SEARCH));
        run("wait 300");
        assertEquals("MainTabActivity", screen());
        run("back");
        assertNull(screen());
    }
}
