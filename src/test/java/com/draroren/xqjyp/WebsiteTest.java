/*
 * Opens the school website tile, checks the news types shown as tabs and each type's list, and
 * then one news page. It also checks that a reply arriving after the list screen is closed does
 * not upset reopening it.
 */
package com.draroren.xqjyp;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import org.junit.Test;

/** The school website: news types as tabs, each type's news, a news page. */
public class WebsiteTest extends SchoolCase {
    @Test
    public void newsTypesListAndPage() throws Exception {
        openTile("学校网站");
        assertEquals("WebsiteActivity", screen());
        assertNotNull(phone.find("园所新闻"));
        assertNotNull(phone.find("通知公告"));
        assertEquals(asList("我园获评示范幼儿园", "元旦放假通知"), texts("tv_webnews_title"));

        run("tap 元旦放假通知", "wait 300");
        assertEquals("WebsiteDetailActivity", screen());
        assertEquals(asList("元旦放假通知"), texts("tv_title"));
        WebView page = (WebView) views("wv_website_detail").get(0);
        // The detail page loads the news item's address, which ends with the id 2 of the tapped
        // item.
        assertTrue(shadowOf(page).getLastLoadedUrl().endsWith("/news/2"));
    }

    @Test
    public void replyAfterLeavingThePage() throws Exception {
        openTile("学校网站");
        // Leaving at once means the list's reply arrives after its screen has closed.
        run("back", "wait 300");                                // the next page's reply comes after the list is gone
        assertEquals("MainTabActivity", screen());
        run("tap 学校网站", "wait 800");
        // Reopening the site still shows both news items in order.
        assertEquals(asList("我园获评示范幼儿园", "元旦放假通知"), texts("tv_webnews_title"));
    }
}
