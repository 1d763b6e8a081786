/*
 * Drives growth notes through the class album and the child's growth book, seeding the in-process
 * server's records and then checking both the views and the stored data. Checks cover paging,
 * likes, copying a class post into the book, comments, deletion, the picture viewer and a refresh
 * that fails.
 */
package com.draroren.xqjyp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.google.gson.JsonArray;

import org.junit.Test;

import server.Server;

/** Growth notes, the class album (page 0) and the child's growth book (page 1). */
public class GrowthNoteTest extends FeedCase {
    @Test
    public void albumAndBookPagedLikeAndAddToBook() throws Exception {
        // Eleven type-4 records for child 201 get ids 101 to 111, and addtime rises with i, so
        // entry 11 is the newest.
        for (int i = 1; i <= 11; i++)
            phone.server.all("circles").add(Server.o("id", 100 + i, "type", 4, "classid", 11, "childid", 201, "userid", 101, "username", "王芳",
                    "caption", "第" + i + "条记录", "addtime", 1765300000 + i, "pics", new JsonArray(), "is_open", 1));
        openTile("成长记录");
        assertEquals("GrowthNoteActivity", screen());
        // Page 0 holds the class album and page 1 the growth book; each list is looked up once and
        // reused below.
        View album = views("rv_class").get(0), book = views("rv_baby").get(0);
        assertEquals("[大一班手工课：做灯笼。]", textsIn(album, "notice_lastmsg").toString());
        // the book: newest first, 10 a page; its end shows, so the page after the last id is appended
        assertEquals(12, textsIn(book, "notice_lastmsg").size());
        assertEquals("第11条记录", textsIn(book, "notice_lastmsg").get(0));
        // The seeded entry is older than all eleven added ones, so it sorts last, at index 11.
        assertEquals("小明今天学会了系鞋带！", textsIn(book, "notice_lastmsg").get(11));

        tapIn(album, "iv_favourite", 0);
        run("wait 300");
        assertEquals("点赞成功", toast());
        assertEquals("♥ 张小明妈妈", textsIn(album, "praiseListView").get(0));
        // The like must be stored under circle 9, the album's first post, and user 101, the
        // signed-in parent.
        assertNotNull(phone.server.find("likes", x -> x.get("circleid").getAsInt() == 9 && x.get("userid").getAsInt() == 101));

        // the class post goes into the child's book
        tapIn(album, "tv_delete", 0);
        run("tap 添加到宝宝成长册", "wait 300");
        assertEquals("已添加到宝贝成长记录", toast());
        // Exactly one matching type-4 record for child 201 must exist, so adding the post copies
        // it into the book once.
        assertEquals(1, phone.server.list("circles", c -> c.get("type").getAsInt() == 4 && c.get("childid").getAsInt() == 201
                && c.get("caption").getAsString().equals("大一班手工课：做灯笼。")).size());
    }

    @Test
    public void commentDeleteOwnCommentAndEntry() throws Exception {
        openTile("成长记录");
        View book = views("rv_baby").get(0);
        comment(book, 0, "真能干");
        assertEquals("评论成功", toast());
        // signed in again later, the own comment (as the server names it) can still be deleted
        run("back", "tap 成长记录", "wait 500");
        // The screen was reopened, so the book list is fetched again rather than kept from before.
        book = views("rv_baby").get(0);
        // The long press is what offers the delete action for one's own comment.
        withText(book, "张小明妈妈：真能干").performLongClick();
        run("wait 100", "tap 删除", "wait 300");
        assertEquals("删除成功", toast());
        assertNull(withText(book, "张小明妈妈：真能干"));
        assertTrue(phone.server.list("circle_comments", x -> x.get("content").getAsString().equals("真能干")).isEmpty());

        tapIn(book, "tv_delete", 0);
        run("tap 删除", "wait 300");
        assertEquals("删除成功", toast());
        assertEquals(0, textsIn(book, "notice_lastmsg").size());
        // Deleting the book's first entry removes circle 8 from the server.
        assertNull(phone.server.find("circles", c -> c.get("id").getAsInt() == 8));
    }

    @Test
    public void picturesFullScreenAndOnePostWithAllComments() throws Exception {
        // Adds four comments by user 102 on circle 9, more than the list shows inline.
        for (int i = 1; i <= 4; i++)
            phone.server.all("circle_comments").add(Server.o("id", 10 + i, "circleid", 9, "userid", 102, "username", "李小红爸爸", "content", "评论" + i));
        openTile("成长记录");
        View book = views("rv_baby").get(0);
        tapIn(book, "iv_pic", 1);
        assertEquals("ChildPhotoDetail", screen());
        // The second picture was tapped, so the viewer's title reads position 2 of 2.
        assertEquals("2/2", texts("tv_title").get(0));
        run("back");

        // the entry's pictures: deleting needs a chosen picture
        tapIn(book, "tv_enter", 0);
        assertEquals("GrowthPicDetailActivity", screen());
        run("tap 编辑", "tap btn_delete");
        assertEquals("请选择要删除的照片!", toast());
        tapNth("cb_choose", 0);
        run("tap btn_delete", "wait 300");
        assertEquals("删除成功", toast());
        assertEquals("GrowthNoteActivity", screen());
        // Circle 8 had two pictures, and deleting the one chosen leaves one.
        assertEquals(1, phone.server.find("circles", c -> c.get("id").getAsInt() == 8).getAsJsonArray("pics").size());

        // three comments show in the list; the link opens the post with all of them
        run("tap 查看全部4条评论", "wait 300");
        assertEquals("DynamicDetailActivity", screen());
        for (int i = 1; i <= 4; i++) assertNotNull(withText(views("rv_baby").get(0), "李小红爸爸：评论" + i));
    }

    @Test
    public void failedAlbumRefreshEmptiesTheShownList() throws Exception {
        openTile("成长记录");
        View album = views("rv_class").get(0);
        // Stopping the server makes the next request fail.
        phone.server.stop();                                  // the service cannot be reached
        pull(album);
        run("wait 300");
        // After the failed pull the album shows no entries, rather than keeping the old ones.
        assertTrue(textsIn(album, "notice_lastmsg").isEmpty());
    }
}
