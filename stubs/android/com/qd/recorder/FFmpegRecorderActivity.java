// Stand-in for the video recorder library's camera screen (com.qd.recorder.FFmpegRecorderActivity):
// plain, the camera is a device. It "records" at once: it writes a clip file and a thumbnail JPEG
// under external storage (recorder/) and returns RESULT_OK with the extras "path" (the clip) and
// "imagePath" (the thumbnail). The clip holds placeholder bytes, not encoded video.
package com.qd.recorder;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class FFmpegRecorderActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        File dir = new File(Environment.getExternalStorageDirectory(), "recorder");
        dir.mkdirs();
        String name = "VID_" + System.currentTimeMillis();
        File video = new File(dir, name + ".mp4");
        File thumb = new File(dir, name + ".jpg");
        try (FileOutputStream out = new FileOutputStream(video)) {
            out.write(("recording " + name).getBytes("UTF-8"));
        } catch (IOException e) {
            setResult(RESULT_CANCELED, new Intent());
            finish();
            return;
        }
        Bitmap bitmap = Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.DKGRAY);
        try (FileOutputStream out = new FileOutputStream(thumb)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
        } catch (IOException e) {
            thumb = null;
        }
        Intent data = new Intent();
        data.putExtra("path", video.getAbsolutePath());
        data.putExtra("imagePath", thumb == null ? null : thumb.getAbsolutePath());
        setResult(RESULT_OK, data);
        finish();
    }
}
