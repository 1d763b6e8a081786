package com.draroren.xqjyp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import org.junit.Test;

/** The class notices feed, with likes and comments, kept for reading offline. */
public class NoticesTest extends FeedCase {
    @Test
    public void noticesLikeCommentThenOffline() throws Exception {
        openTile("班级通知");
        assertEquals("Notices", screen());
        // the child's class only, newest first
        assertEquals("[下周一起穿园服入园。, 本周五下午开家长会，请准时参加。]", texts("notice_lastmsg").toString());
        // The like goes on the second row; the server check below expects circle 1 from parent
        // 101.
        tapNth("iv_favourite", 1);
        run("wait 300");
        assertEquals("点赞成功", toast());
        comment(views("notice_list").get(0), 1, "收到");
        assertEquals("评论成功", toast());
        // The commenter shows as 张小明妈妈, built from the child's name, not the parent's own name.
        assertNotNull(withText(views("notice_list").get(0), "张小明妈妈：收到"));
        assertNotNull(phone.server.find("likes", x -> x.get("circleid").getAsInt() == 1 && x.get("userid").getAsInt() == 101));

        // offline, the list comes from the cache
        run("back", "network off", "tap 班级通知", "wait 500");
        assertEquals("Notices", screen());
        assertEquals("[下周一起穿园服入园。, 本周五下午开家长会，请准时参加。]", texts("notice_lastmsg").toString());
    }
}
