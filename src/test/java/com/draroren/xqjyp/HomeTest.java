/*
 * Checks the Home tab of the main tab screen: the module grid, the banner, the unread badge and
 * tile navigation. It also covers pull to refresh adding a server module, and an offline restart
 * that rebuilds the grid from the cache.
 */
package com.draroren.xqjyp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.TabActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;

import server.Server;

/** The Home grid: modules from the server (cached for offline), banner, unread count, pull to refresh, tiles. */
public class HomeTest extends AppCase {
    /**
     * Home runs as a child activity of the tab host under the id "home", so its views are reached
     * through the local activity manager.
     */
    private Activity home() { return ((TabActivity) phone.top()).getLocalActivityManager().getActivity("home"); }

    private RecyclerView grid() { return (RecyclerView) home().findViewById(R.id.gridview); }

    /**
     * Reads the label of the i-th laid-out grid cell.
     */
    private String tile(int i) { return ((TextView) grid().getChildAt(i).findViewById(R.id.tv_home_content)).getText().toString(); }

    @Test
    public void gridBannerUnreadCountAndTiles() throws Exception {
        signIn("13800000001", "123456");
        run("wait 500");
        // The seeded server returns 22 modules, and the first one is the growth-notes tile.
        assertEquals(22, grid().getChildCount());
        assertEquals("成长记录", tile(0));
        TextView unread = (TextView) grid().getChildAt(0).findViewById(R.id.unreadNum);
        assertEquals(View.VISIBLE, unread.getVisibility());
        // The badge is visible and shows the unread count as "+ 2".
        assertEquals("+ 2", unread.getText().toString());
        // the banner is the nursery's picture from the server, no longer the 320x134 placeholder
        assertTrue(((ImageView) home().findViewById(R.id.iv_home_title)).getDrawable().getIntrinsicWidth() != 320);

        // Each pair holds a tile label and the activity that tile should open.
        String[][] tiles = {{"班级通知", "Notices"}, {"请假", "AskForLeaveActivity"}, {"故事", "StoryActivity"}, {"选课", "ZxChooseCourseActivity"}};
        for (String[] t : tiles) {
            run("tap " + t[0], "wait 300");
            assertEquals(t[1], screen());
            // Each tile passes its own label to the opened screen as the "title" extra.
            assertEquals(t[0], phone.top().getIntent().getStringExtra("title"));
            run("back", "wait 300");
        }
    }

    @Test
    public void pullToRefreshShowsANewModule() throws Exception {
        signIn("13800000001", "123456");
        phone.server.all("modules").add(Server.o("moduleid", 99, "zh", "新模块"));
        pull(home().findViewById(R.id.swipe_container));
        run("wait 500");
        // The added module makes 23 tiles, and it is appended last, at index 22.
        assertEquals(23, grid().getChildCount());
        assertEquals("新模块", tile(22));
        run("tap 新模块");
        // Module id 99 is not one the app knows, so tapping it asks the user to update.
        assertEquals("您当前的版本还不支持该功能,请及时更新!", toast());
    }

    @Test
    public void offlineTheGridComesFromTheCache() throws Exception {
        signIn("13800000001", "123456");
        // The restart happens with no network, so the 22 tiles must come from the cached reply.
        run("network off", "restart", "wait 3500");
        assertEquals("MainTabActivity", screen());
        assertEquals(22, grid().getChildCount());
        assertEquals("成长记录", tile(0));
        run("tap 班级通知", "wait 300");
        assertEquals("Notices", screen());
    }
}
