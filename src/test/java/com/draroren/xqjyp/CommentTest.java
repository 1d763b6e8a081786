package com.draroren.xqjyp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonArray;

import org.junit.Test;

import server.Server;

/** Teacher comments about the child, paged by the last id, with pictures; delete one. */
public class CommentTest extends SchoolCase {
    @Test
    public void commentsPagePicturesAndDelete() throws Exception {
        JsonArray store = phone.server.all("teacher_comments");
        // Ids 101–111 get increasing dates, so 111 ("第11条") is the newest. Eleven added to the two
        // stored comments make 13: a first page of 10 and a second of 3.
        for (int i = 1; i <= 11; i++)
            store.add(Server.o("id", 100 + i, "childid", 201, "teacherid", 301, "detail", "<p>第" + i + "条评语</p>", "date", 1765200000 + i, "pics", new JsonArray()));
        openTile("老师评语");
        assertEquals("CommentActivity", screen());
        assertEquals("第11条评语", texts("notice_lastmsg").get(0));
        // the server sends 10 a page; the list's end shows, so the next page (after the last id) is appended
        assertEquals(13, texts("parents_name").size());
        assertEquals("小明本周表现很好，能主动帮助同学。", texts("notice_lastmsg").get(12));

        // the comment's picture opens full screen
        run("tap iv_pic", "wait 300");
        assertEquals("ChildPhotoDetail", screen());
        assertEquals("1/1", texts("tv_title").get(0));
        run("back");

        // delete the newest comment
        run("tap tv_delete", "tap 删除", "wait 300");
        assertEquals("删除成功", toast());
        // One row fewer than the 13 that were shown.
        assertEquals(12, texts("parents_name").size());
        assertFalse(texts("notice_lastmsg").contains("第11条评语"));
        // Id 111 is the comment that was deleted from the list above.
        assertTrue(phone.server.list("teacher_comments", x -> x.get("id").getAsInt() == 111).isEmpty());
    }
}
