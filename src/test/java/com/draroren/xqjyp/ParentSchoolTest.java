package com.draroren.xqjyp;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Parent school: video categories and their videos, a video with its detail and questions, ask about it. */
public class ParentSchoolTest extends SchoolCase {
    @Test
    public void videoDetailQuestionsAndAsk() throws Exception {
        openTile("家长学校");
        assertEquals("ParentSchoolActivity", screen());
        assertNotNull(phone.find("家庭教育"));
        assertNotNull(phone.find("安全知识"));
        // one page of videos per category
        assertEquals(asList("怎样陪孩子阅读", "过马路要注意"), texts("tv_video_des"));

        run("tap 怎样陪孩子阅读", "wait 500");
        assertEquals("ParentSchoolDetailActivity", screen());
        assertEquals("亲子阅读的方法。", texts("tv_detail_content").get(0));
        assertEquals(asList("每天读多久合适？"), texts("notice_lastmsg"));
        assertEquals(4, phone.server.all("videos").get(0).getAsJsonObject().get("clicks").getAsInt());

        // the video plays; fullscreen hides the tabs, and back first leaves fullscreen
        run("tap videoView");
        assertNotNull(phone.find("暂停"));
        run("tap 全屏");
        assertTrue(views("bottom_layout").isEmpty());
        run("back");
        assertEquals("ParentSchoolDetailActivity", screen());
        assertEquals(1, views("bottom_layout").size());

        // ask about the video: the text is required
        run("tap iv_add_comment", "wait 300");
        assertEquals("AskActivity", screen());
        run("tap tv_right");
        assertEquals("问题说明不能为空", toast());
        run("type et_ask_content 睡前读什么书好？", "tap tv_right", "wait 500");
        assertEquals("提问成功", toast());
        assertEquals("ParentSchoolDetailActivity", screen());

        // the question is among the video's questions when it is opened again; a question opens its page
        run("back", "wait 300", "tap 怎样陪孩子阅读", "wait 500");
        assertTrue(texts("notice_lastmsg").contains("睡前读什么书好？"));
        run("tap 每天读多久合适？", "wait 300");
        assertEquals("QuestionDetailActivity", screen());
    }

    @Test
    public void offlineRefreshEmptiesTheQuestions() throws Exception {
        openTile("家长学校");
        run("tap 怎样陪孩子阅读", "wait 500", "network off");
        pull(views("rv_school").get(views("rv_school").size() - 1));
        run("wait 300");
        assertTrue(texts("notice_lastmsg").isEmpty());
    }
}
