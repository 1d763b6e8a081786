// Stand-in for the video recorder library's preview screen (com.qd.recorder.PreviewActivity): plain
// (the camera is a device); the app only reads whether the last preview ended in a successful post.
package com.qd.recorder;

import android.app.Activity;

public class PreviewActivity extends Activity {
    public static boolean isSuccess;
}
