package com.draroren.xqjyp;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Parenting Q&A: categories, a category's questions and experts, a question page, asking; knowledge articles. */
public class ParentingQaTest extends SchoolCase {
    @Test
    public void categoryQuestionsExpertAndAsk() throws Exception {
        openTile("育儿问答");
        assertEquals("QuestionCateActivity", screen());
        assertEquals(asList("健康", "心理"), texts("tv_cate_title"));

        run("tap 健康", "wait 500");
        assertEquals("QuestionActivity", screen());
        assertEquals(asList("孩子挑食怎么办？"), texts("notice_lastmsg"));
        assertEquals(1, views("iv_professor").size()); // one carousel page per expert
        run("tap 孩子挑食怎么办？", "wait 300");
        assertEquals("QuestionDetailActivity", screen());
        run("back");

        // the expert carousel opens the expert's page, with the questions the expert answered
        run("tap iv_professor", "wait 500");
        assertEquals("ProfessorDetailActivity", screen());
        assertEquals("张医生", texts("tv_pro_name").get(0));
        // Both questions the expert answered are listed, across categories: 孩子怕生怎么办？ is not among
        // 健康's questions.
        assertEquals(asList("孩子怕生怎么办？", "孩子挑食怎么办？"), texts("tv_ques_title"));

        // ask: the title is required
        run("tap btn_ask", "wait 300");
        assertEquals("AskActivity", screen());
        // Content alone is not enough; the refused send keeps the screen open with the typed
        // content.
        run("type et_ask_content 总是十点以后才睡。", "tap tv_right", "wait 300");
        assertEquals("提问题目不能为空", toast());
        assertEquals("AskActivity", screen());
        run("type et_ask_title 孩子晚上不睡觉", "tap tv_right", "wait 500");
        assertEquals("提问成功", toast());
        assertEquals("ProfessorDetailActivity", screen());
        // The question reached the server, found by its title.
        assertFalse(phone.server.list("questions", q -> q.get("title").getAsString().equals("孩子晚上不睡觉")).isEmpty());
    }

    @Test
    public void askByVoiceFallsBackToTyping() throws Exception {
        openTile("育儿问答");
        // Going into 心理 and back leaves the category list under the opened screen, which is where
        // a sent question returns.
        run("tap 心理", "wait 500", "back");
        // nothing in the app opens the voice question screen: the host opens it for category 2 (心理)
        run("open QuestionAddActivity cate:i=2", "tap iv_title_record", "wait 300");
        // the speech service cancels: the title stays empty and is still required
        assertEquals("QuestionAddActivity", screen());
        // On this screen the title field uses the id tv_cate_title, and the content field
        // tv_cate_content.
        assertEquals("", texts("tv_cate_title").get(0));
        run("type tv_cate_content 一不顺心就哭闹。", "tap tv_right", "wait 300");
        assertEquals("提问题目不能为空", toast());
        run("type tv_cate_title 孩子爱发脾气", "tap tv_right", "wait 500");
        assertEquals("提问成功", toast());
        assertEquals("QuestionCateActivity", screen());
        run("tap 心理", "wait 500");
        // The new question shows under 心理, the category passed as cate 2.
        assertTrue(texts("notice_lastmsg").contains("孩子爱发脾气"));
    }

    @Test
    public void knowledgeByTypeAndArticle() throws Exception {
        signIn("13800000001", "123456");
        // nothing in the app opens the knowledge list: the host opens it
        run("open Knowledge title=育儿知识", "wait 500");
        // the type the server picks is shown first; the title offers all types
        assertEquals("饮食营养", texts("tv_title").get(0));
        assertEquals(asList("幼儿早餐怎么吃"), texts("title"));
        // Each pick from the title's menu reloads the list: 全部 gives both articles, 饮食营养 only its
        // own.
        run("tap tv_title", "tap 全部", "wait 500");
        assertEquals(asList("如何培养孩子早睡", "幼儿早餐怎么吃"), texts("title"));
        run("tap tv_title", "tap 饮食营养", "wait 500");
        assertEquals(asList("幼儿早餐怎么吃"), texts("title"));
        run("tap 幼儿早餐怎么吃", "wait 500");
        assertEquals("KnowledgeDetail", screen());
        // The detail page uses the same title id, so index 0 is the article heading.
        assertEquals("幼儿早餐怎么吃", texts("title").get(0));
    }

    @Test
    public void knowledgeFailuresAreAnswered() throws Exception {
        signIn("13800000001", "123456");
        run("open Knowledge title=育儿知识", "wait 500");
        // Only the server fails; the phone's network stays on, so the error comes from the request
        // and not from a missing network.
        phone.server.offline = true;                               // the article's request fails
        run("tap 幼儿早餐怎么吃", "wait 500");
        assertEquals(org.robolectric.RuntimeEnvironment.getApplication().getString(R.string.sys_network_error), toast());
        // With the network off the reload of 全部 fails, and the list must be emptied rather than
        // keep the previous rows.
        run("back", "network off", "tap tv_title", "tap 全部", "wait 500");
        assertTrue(texts("title").isEmpty());                      // the cleared list shows no stale rows to tap
    }
}
