package com.draroren.xqjyp;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The baby's stories and the class's stories (add one to the baby's, delete), and theme stories. Nothing in
 * the app starts these screens (the growth book's theme story button stays hidden), so they are opened as the
 * system would.
 */
public class BabyStoryTest extends SchoolCase {
    @Test
    public void addClassStoryToTheBabysThenDelete() throws Exception {
        signIn("13800000001", "123456");
        run("open BabyStoryActivity", "wait 800");
        assertEquals("BabyStoryActivity", screen());
        // the baby's page, then the class's page
        assertEquals(asList("小明的故事", "大一班的故事"), texts("tv_title").subList(1, 3));

        run("tap 添加到宝贝故事", "wait 300", "tap 添加到宝贝故事", "wait 500");
        assertEquals("已添加到宝贝的故事", toast());
        run("back", "open BabyStoryActivity", "wait 800");
        assertEquals(asList("大一班的故事", "小明的故事", "大一班的故事"), texts("tv_title").subList(1, 4));

        run("tap 删除", "wait 300", "tap 删除", "wait 500");
        assertEquals("删除成功", toast());
        assertEquals(asList("小明的故事", "大一班的故事"), texts("tv_title").subList(1, 3));

        // a story opens its page
        run("tap 小明的故事", "wait 300");
        assertEquals("BaseWebViewActivity", screen());
    }

    @Test
    public void refusedSignInShowsNoStories() throws Exception {
        signIn("13800000001", "123456");
        prefs().edit().putString("parentspwd", "654320").commit();  // changed on another phone: replies carry no data
        run("open BabyStoryActivity", "wait 800");
        assertEquals("BabyStoryActivity", screen());
        assertTrue(texts("tv_title").subList(1, texts("tv_title").size()).isEmpty());
    }

    @Test
    public void themeStoriesOpenAndDelete() throws Exception {
        signIn("13800000001", "123456");
        run("open ThemeStoryActivity", "wait 800");
        assertEquals(asList("我的周末"), texts("tv_theme_story_theme"));
        run("tap 我的周末", "wait 300");
        assertEquals("BaseH5WebActivity", screen());
        run("back", "tap btn_theme_story_delete", "wait 300", "tap 删除", "wait 500");
        assertEquals("删除成功", toast());
        assertTrue(texts("tv_theme_story_theme").isEmpty());
    }

    @Test
    public void failedThemeStoryReloadKeepsTheOfflineCopy() throws Exception {
        signIn("13800000001", "123456");
        run("open ThemeStoryActivity", "wait 800", "back");
        phone.server.stop();                                  // the service cannot be reached
        run("open ThemeStoryActivity", "wait 800");
        assertEquals("ThemeStoryActivity", screen());
        run("back", "network off", "open ThemeStoryActivity", "wait 800");
        assertEquals(asList("我的周末"), texts("tv_theme_story_theme"));
    }
}
