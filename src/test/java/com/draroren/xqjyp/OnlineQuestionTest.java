package com.draroren.xqjyp;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;

import com.malinskiy.superrecyclerview.SuperRecyclerView;

import org.junit.Test;

/** Online questions: the class's questions, a question's answers, answer it, delete one's own answer. */
public class OnlineQuestionTest extends SchoolCase {
    @Test
    public void answerAndDeleteOwnAnswer() throws Exception {
        openTile("在线问答");
        assertEquals("QuestionNewActivity", screen());
        assertEquals(asList("今天的手工作品带回家了吗？"), texts("tv_ques_title"));

        run("tap 今天的手工作品带回家了吗？", "wait 500");
        assertEquals("QuesNewDetailActivity", screen());
        assertEquals(asList("带回来了，很漂亮。"), texts("tv_ans_content"));

        // an empty answer is refused; a typed one is sent and shows in the answers
        run("tap btn_answer_ques", "wait 300", "tap btn_sumbit_answer");
        assertEquals("回答内容不能为空！", toast());
        run("type et_answer 已经带回家挂起来了。", "tap btn_sumbit_answer", "wait 500");
        assertEquals("回答成功", toast());
        assertEquals("QuesNewDetailActivity", screen());
        assertEquals(asList("带回来了，很漂亮。", "已经带回家挂起来了。"), texts("tv_ans_content"));

        // a long press on another parent's answer offers nothing
        longPress("带回来了，很漂亮。");
        assertNull(phone.find("确定"));

        // a long press on one's own answer asks, then deletes it
        longPress("已经带回家挂起来了。");
        run("tap 确定", "wait 500");
        assertEquals("删除成功", toast());
        assertEquals(asList("带回来了，很漂亮。"), texts("tv_ans_content"));
        // No answer by parent 101 is left on the server, so the deletion reached it and not just
        // the list.
        assertTrue(phone.server.list("qn_answers", a -> a.get("parentsid").getAsInt() == 101).isEmpty());
    }

    /** Holds a finger on the answer row with that text (the phone's tap only clicks). */
    private void longPress(String text) {
        // The touch goes to the inner RecyclerView, whose direct children are the rows walked up
        // to below.
        RecyclerView rv = ((SuperRecyclerView) phone.find("rv_ques_new_ans_list")).getRecyclerView();
        View row = phone.find(text);
        while (row.getParent() != rv) row = (View) row.getParent();
        // 5 px inside the row's top-left corner, in the list's coordinates, keeps the point on the
        // row.
        float x = row.getLeft() + 5, y = row.getTop() + 5;
        long down = SystemClock.uptimeMillis();
        rv.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        // Holding 1000 ms passes the system long-press timeout before the finger is lifted.
        phone.settle(1000);
        // The same down time as the press makes both events one gesture.
        rv.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
        phone.settle(0);
    }
}
