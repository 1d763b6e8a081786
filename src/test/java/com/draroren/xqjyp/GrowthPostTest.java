/*
 * Posts to the child's growth book from the post screen and checks each result against the
 * server's type-4 records for child 201. Cases covered: a device photo with text, a short video, a
 * text-only close-up, and a video upload that fails.
 */
package com.draroren.xqjyp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Environment;

import com.google.gson.JsonObject;

import org.junit.Test;

import java.io.File;
import java.io.FileOutputStream;

/** Posting to the child's growth book: text with photos, a short video, a text-only close-up. */
public class GrowthPostTest extends FeedCase {
    /**
     * Finds the child's growth-book record by its exact caption; the result is null when there is
     * none.
     */
    private JsonObject post(String caption) {
        return phone.server.find("circles", c -> c.get("type").getAsInt() == 4 && c.get("childid").getAsInt() == 201
                && c.get("caption").getAsString().equals(caption));
    }

    @Test
    public void textWithAPhotoFromTheDevice() throws Exception {
        // a picture on the device, where the picker looks (DCIM)
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera");
        // The folder may not exist yet in the test file system, so it is created before the image
        // is written.
        dir.mkdirs();
        // A real 64x48 PNG is needed so the picker lists an image file called kid.png.
        Bitmap b = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        b.eraseColor(Color.GREEN);
        try (FileOutputStream o = new FileOutputStream(new File(dir, "kid.png"))) { b.compress(Bitmap.CompressFormat.PNG, 100, o); }

        openTile("成长记录");
        // Tapping the child and then tv_right2 opens the post screen for that child.
        run("tap 张小明", "tap tv_right2", "wait 300");
        assertEquals("TakeChildPhoto", screen());
        // Sending with neither a photo nor text is refused, and the refusal is shown as a toast.
        run("tap tv_right");
        assertEquals("请添加照片或填写内容", toast());
        run("tap iv_add", "tap 相册", "wait 300");
        assertEquals("MultiImageSelectorActivity", screen());
        run("tap kid.png", "tap 完成", "wait 300");
        assertEquals("TakeChildPhoto", screen());
        run("type disp_txt 在公园看花", "tap tv_right", "wait 1000");
        assertEquals("GrowthNoteActivity", screen());
        assertEquals("在公园看花", textsIn(views("rv_baby").get(0), "notice_lastmsg").get(0));
        // The stored post carries the single chosen picture.
        assertEquals(1, post("在公园看花").getAsJsonArray("pics").size());
    }

    @Test
    public void shortVideoAndTextCloseUp() throws Exception {
        openTile("成长记录");
        run("tap 张小明", "tap tv_right2", "wait 300", "tap iv_add", "tap 短视频", "wait 300");
        assertEquals("TakeChildPhoto", screen());
        run("type disp_txt 宝宝跳舞", "tap tv_right", "wait 1000");
        assertEquals("上传成功", toast());
        // A non-empty video_path shows that the video itself was uploaded along with the caption.
        assertFalse(post("宝宝跳舞").get("video_path").getAsString().isEmpty());
        // The new entry shows exactly one play icon.
        assertEquals(1, in(views("rv_baby").get(0), "iv_video_play").size());

        // the text-only "growth close-up"
        run("open Notepad", "tap tv_right");
        // The close-up screen needs text before it will send.
        assertEquals("请输入内容", toast());
        run("type disp_txt 宝宝会数数了", "tap tv_right", "wait 500");
        assertEquals("GrowthNoteActivity", screen());
        assertNotNull(post("宝宝会数数了"));
    }

    @Test
    public void videoUploadFailureIsShown() throws Exception {
        openTile("成长记录");
        run("tap 张小明", "tap tv_right2", "wait 300", "tap iv_add", "tap 短视频", "wait 300", "type disp_txt 宝宝跳舞");
        // With the server down, the video upload fails.
        phone.server.stop();                                  // the service cannot be reached
        run("tap tv_right", "wait 1000");
        assertEquals("网络不稳定，上传失败", toast());
        // Once the failure is reported, the upload progress overlay is removed.
        assertTrue(views("fl_upload_progress").isEmpty());
    }
}
