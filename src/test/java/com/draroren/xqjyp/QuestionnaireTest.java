/*
 * Opens the questionnaire tile as the signed-in parent and checks the list row's title, unanswered
 * state and anonymity label. It then checks what a tap does: the detail page gets the server's
 * assess URL and wjId 1, or, once the answered list holds 101, the list stays open and a toast
 * says so.
 */
package com.draroren.xqjyp;

import static org.junit.Assert.assertEquals;

import com.google.gson.JsonArray;

import org.junit.Test;

import java.util.Arrays;

/** The questionnaires of the child's class; an open one is answered on its page, an answered one is not reopened. */
public class QuestionnaireTest extends SchoolCase {
    @Test
    public void openQuestionnaireToAnswer() throws Exception {
        openTile("问卷调查");
        assertEquals("QuestionarieActivity", screen());
        assertEquals(Arrays.asList("家长满意度调查"), texts("tv_questionaire_title"));
        assertEquals(Arrays.asList("未答"), texts("tv_questionaire_stats"));
        assertEquals(Arrays.asList("匿名"), texts("tv_questionaire_aynomous"));

        run("tap 家长满意度调查", "wait 300");
        assertEquals("EvaluationDetailActivity", screen());
        assertEquals("http://server.example/page/assess/1", phone.top().getIntent().getStringExtra("url"));
        assertEquals(1, phone.top().getIntent().getIntExtra("wjId", 0));
    }

    @Test
    public void answeredQuestionnaireIsNotReopened() throws Exception {
        // The fake server's first assess record is changed before the tile opens, so the list
        // request already sees the answer.
        JsonArray answered = phone.server.all("assess").get(0).getAsJsonObject().getAsJsonArray("answered");
        answered.add(101);
        openTile("问卷调查");
        assertEquals(Arrays.asList("已答"), texts("tv_questionaire_stats"));
        run("tap 家长满意度调查", "wait 300");
        assertEquals("QuestionarieActivity", screen());
        assertEquals("该问卷已答!", toast());
    }
}
