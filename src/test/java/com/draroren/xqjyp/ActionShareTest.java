/*
 * Opens the events tile, checks the list order, taps the older event, checks the extras its page
 * receives, and returns to the list.
 */
package com.draroren.xqjyp;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.util.Arrays;

/** The nursery's events, newest first; tapping one opens its page. */
public class ActionShareTest extends SchoolCase {
    @Test
    public void eventsAndEventPage() throws Exception {
        openTile("活动分享");
        assertEquals("ActionShareActivity", screen());
        assertEquals(Arrays.asList("圣诞联欢会", "亲子运动会"), texts("tv_action_title"));

        run("tap 亲子运动会", "wait 300");
        assertEquals("ActionDetailActivity", screen());
        // Both values come from intent extras; the -1 default exposes a missing isEnroll extra.
        assertEquals("http://server.example/page/activity/1", phone.top().getIntent().getStringExtra("url"));
        assertEquals(1, phone.top().getIntent().getIntExtra("isEnroll", -1));

        run("back");
        assertEquals("ActionShareActivity", screen());
        // Going back leaves the list with the same two rows, neither doubled nor emptied.
        assertEquals(2, texts("tv_action_title").size());
    }
}
