/*
 * Exercises the story screens. They include category lists, a story's page with a parent's
 * recording, playback and rating, recording and uploading a story, and the parents' ranking down
 * to one recording's player.
 */
package com.draroren.xqjyp;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;
import android.widget.SeekBar;

import org.junit.Test;

/** Stories: categories, a story with the parents' recordings (play, rate), record one, the parents' ranking. */
public class StoryTest extends SchoolCase {
    @Test
    public void storyPagePlayAndRate() throws Exception {
        openTile("故事");
        assertEquals("StoryActivity", screen());
        // The first category's stories appear in the order the server gives them.
        assertEquals(asList("小红帽", "守株待兔"), texts("tv_video_des"));

        run("tap 小红帽", "wait 500");
        assertEquals("StoryDetailActivity", screen());
        assertEquals(asList("小红帽"), texts("tv_story_title"));
        assertEquals(asList("李强"), texts("tv_detail_parent_name"));
        // The shown score is the recording's current rating before this test rates it.
        assertEquals(asList("评分4.5"), texts("tv_detail_rate_score"));

        run("tap fl_btn_play", "wait 300");              // the phone's player: a 5 s clip
        // The seek bar's maximum is the clip length in milliseconds: 5 s gives 5000.
        assertEquals(5000, ((SeekBar) views("skbProgress").get(0)).getMax());

        // rating: no star chosen is answered; four stars are kept
        run("tap ll_btn_detail_rate", "tap 确定");
        assertEquals("请评分!", toast());
        ((ViewGroup) phone.find("ratingbar")).getChildAt(3).performClick();
        run("tap 确定", "wait 300");
        assertEquals("评分成功", toast());
        run("back", "tap 小红帽", "wait 500");
        // The score falls from 4.5 to 4.3, which shows the four-star rating was counted.
        assertEquals(asList("评分4.3"), texts("tv_detail_rate_score"));
    }

    @Test
    public void offlineRefreshEmptiesTheStoryList() throws Exception {
        openTile("故事");
        // The list is captured before the refresh, so the same view is checked afterwards.
        ViewGroup list = (ViewGroup) views("rv_story_list").get(0);   // the first category's stories
        run("network off");
        pull(views("swipe_container").get(0));
        run("wait 300");
        assertEquals("StoryActivity", screen());
        // A failed offline refresh leaves the screen open but clears the story list.
        assertEquals(0, list.getChildCount());
    }

    @Test
    public void recordAndUpload() throws Exception {
        openTile("故事");
        run("tap 守株待兔", "wait 500", "tap tv_right", "wait 300");
        assertEquals("StoryRecordActivity", screen());
        // nothing recorded yet
        run("tap tv_right");
        // The expected text is read from the app's string resource rather than written out here.
        assertEquals(app(R.string.have_not_record), toast());
        // The first tap on btnMake starts recording and the second stops it after 2 s; then the
        // upload is sent.
        run("tap btnMake", "wait 2000", "tap btnMake", "wait 500", "tap tv_right", "wait 500");
        assertEquals("StoryDetailActivity", screen());
        // Back on the story page, the new recording is listed under 王芳.
        assertEquals(asList("王芳"), texts("tv_detail_parent_name"));
    }

    @Test
    public void rankingAndOneParentsRecordings() throws Exception {
        openTile("故事");
        run("tap 故事排行", "wait 500");
        assertEquals("PeopleRatingActivity", screen());
        assertEquals(asList("李强"), texts("tv_parent_name"));
        run("tap 李强", "wait 500");
        assertEquals("RatingRecordActivity", screen());
        assertEquals(asList("小红帽"), texts("tv_story_name"));
        run("tap 小红帽", "wait 300");
        assertEquals("StoryPlayerActivity", screen());
        assertTrue(texts("tv_story_content").get(0).startsWith("从前有个小姑娘"));
        run("tap 播放", "wait 300");
        // After play starts, the button text changes to the pause label.
        assertEquals(asList("暂停"), texts("btn_play"));
    }

    /**
     * Resolves a string resource through the running test application.
     */
    private static String app(int res) { return org.robolectric.RuntimeEnvironment.getApplication().getString(res); }
}
