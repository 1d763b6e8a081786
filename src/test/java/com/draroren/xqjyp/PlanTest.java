/*
 * Opens the teaching-plan feed and checks it holds only the child's class plan, then likes it,
 * sends an empty and a real comment, and deletes the real one, checking both the list and the
 * server records.
 */
package com.draroren.xqjyp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.view.View;

import org.junit.Test;

/** The teaching plans of the child's class, with likes and comments. */
public class PlanTest extends FeedCase {
    @Test
    public void classPlansLikeCommentAndDeleteOwnComment() throws Exception {
        openTile("教学计划");
        assertEquals("PlanDetailActivity", screen());
        // only the child's class (大一班), not 中二班's plan
        assertEquals("[第十五周教学计划：认识秋天的树叶。]", texts("notice_lastmsg").toString());

        // Index 0 because the filtered feed holds a single plan.
        tapNth("iv_favourite", 0);
        run("wait 300");
        assertEquals("点赞成功", toast());
        assertEquals("♥ 张小明妈妈", texts("praiseListView").get(0));

        View list = views("rv_baby").get(0);
        tapIn(list, "iv_comment", 0);
        run("tap btn_send", "wait 300");
        assertEquals("评论内容不能为空", toast());
        comment(list, 0, "认真学习");
        assertEquals("评论成功", toast());
        assertNotNull(withText(list, "张小明妈妈：认真学习"));
        assertNotNull(phone.server.find("circle_comments", x -> x.get("circleid").getAsInt() == 4 && x.get("content").getAsString().equals("认真学习")));

        // The long click goes to the comment view itself and opens the delete choice; afterwards
        // the server record, matched only by its content, must be gone too.
        withText(list, "张小明妈妈：认真学习").performLongClick();
        run("wait 100", "tap 删除", "wait 300");
        assertNull(withText(list, "张小明妈妈：认真学习"));
        assertNull(phone.server.find("circle_comments", x -> x.get("content").getAsString().equals("认真学习")));
    }
}
