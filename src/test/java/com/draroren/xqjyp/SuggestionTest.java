/*
 * Sends suggestions from the Home tile and checks both the app and the fake server's feedback
 * list. A blank send stays on the page and posts nothing, a named send posts the text with is_open
 * "1" and returns to the main tabs, and an offline server gives the network error toast.
 */
package com.draroren.xqjyp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;

import android.widget.ToggleButton;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** Send a suggestion, anonymous (the default) or not; an empty text is answered and not sent. */
public class SuggestionTest extends SchoolCase {
    @Test
    public void emptyThenSentWithName() throws Exception {
        openTile("意见建议");
        assertEquals("SuggestionActivity", screen());
        assertTrue(((ToggleButton) phone.find("tb_is_anonymous")).isChecked());

        run("tap tv_right", "wait 300");
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.have_not_write), toast());
        assertEquals("SuggestionActivity", screen());
        assertEquals(0, phone.server.all("feedback").size());

        // Tapping tb_is_anonymous turns the default anonymity off, which the request carries as
        // is_open "1".
        run("type disp_txt 希望增加户外活动", "tap tb_is_anonymous", "tap tv_right", "wait 300");
        assertEquals("提交成功，谢谢您的建议", toast());
        assertEquals("MainTabActivity", screen());
        JsonObject sent = phone.server.all("feedback").get(0).getAsJsonObject();
        assertEquals("希望增加户外活动", sent.get("content").getAsString());
        assertEquals("1", sent.get("is_open").getAsString());
    }

    @Test
    public void failedSendIsAnswered() throws Exception {
        openTile("意见建议");
        // Set after the tile has opened, so only the send fails.
        phone.server.offline = true;
        run("type disp_txt 希望增加户外活动", "tap tv_right", "wait 300");
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.network_connection_error), toast());
        assertEquals("SuggestionActivity", screen());
    }
}
