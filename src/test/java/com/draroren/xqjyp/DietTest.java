/*
 * Opens the weekly diet tile, likes and comments on the first post, checks both on screen and in
 * the store, then follows the title-bar button to the nutrition list and one article.
 */
package com.draroren.xqjyp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import org.junit.Test;

/** The class's diet feed (likes, comments) and the nutrition articles it links to. */
public class DietTest extends FeedCase {
    @Test
    public void dietFeedAndNutritionArticle() throws Exception {
        openTile("每周食谱");
        assertEquals("FoodDietActivity", screen());
        assertEquals("[周一：米饭、番茄炒蛋、青菜豆腐汤]", texts("notice_lastmsg").toString());
        tapNth("iv_favourite", 0);
        run("wait 300");
        // The like shows as the signed-in parent's name in the praise list.
        assertEquals("♥ 张小明妈妈", texts("praiseListView").get(0));
        comment(views("rv_baby").get(0), 0, "好吃");
        assertNotNull(withText(views("rv_baby").get(0), "张小明妈妈：好吃"));
        // The comment is stored against circle 6, the id of the post just commented on.
        assertNotNull(phone.server.find("circle_comments", x -> x.get("circleid").getAsInt() == 6 && x.get("content").getAsString().equals("好吃")));

        run("tap tv_right", "wait 500");
        assertEquals("NutritionActivity", screen());
        assertEquals("[幼儿早餐怎么吃]", texts("tv_theme_story_theme").toString());
        assertEquals("2025-12-01", texts("tv_theme_story_time_2").get(0));
        run("tap 幼儿早餐怎么吃", "wait 300");
        // The article opens in the H5 page with its theme as the title.
        assertEquals("BaseH5WebActivity", screen());
        assertEquals("幼儿早餐怎么吃", texts("tv_title").get(0));
    }
}
