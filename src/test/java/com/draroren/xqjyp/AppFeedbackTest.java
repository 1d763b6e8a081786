/*
 * Signs in, opens feedback from the Me tab, submits once empty and once with text, then checks the
 * toasts, the screen and the stored row.
 */
package com.draroren.xqjyp;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** Me → feedback: an empty text is answered; a text is sent and the screen closes. */
public class AppFeedbackTest extends AppCase {
    @Test
    public void sendsFeedback() throws Exception {
        signIn("13800000001", "123456");
        // Submitting before typing must keep the feedback screen open.
        run("tap 我的", "tap feedBack", "tap tv_right");
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.have_not_write), toast());
        assertEquals("FeedBackActivity", screen());
        run("type disp_txt 希望增加夜间模式", "tap tv_right", "wait 300");
        assertEquals("反馈成功，谢谢", toast());
        assertEquals("MainTabActivity", screen());
        // The stored row is looked up by kind app, so feedback of other kinds does not match.
        assertEquals("希望增加夜间模式", phone.server.find("feedback", f -> f.get("kind").getAsString().equals("app")).get("content").getAsString());
    }
}
