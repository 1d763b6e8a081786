// Stand-in for the EZVIZ (萤石) cloud camera SDK (com.videogo, EZOpenSDK): plain. The cloud and
// its cameras are not rebuilt; a live view reports play start (125), connection (127) and
// success (102) to its Handler, and draws nothing; stop and release drop the Handler.
package com.videogo.openapi;

import android.os.Handler;
import android.view.SurfaceHolder;

public class EZPlayer {
    public static final int MSG_REALPLAY_PLAY_SUCCESS = 102;
    public static final int MSG_REALPLAY_PLAY_FAIL = 103;
    public static final int MSG_REALPLAY_PLAY_START = 125;
    public static final int MSG_REALPLAY_CONNECTION_SUCCESS = 127;

    private final String deviceSerial;
    private final int cameraNo;
    private Handler handler;
    private SurfaceHolder surfaceHolder;

    EZPlayer(String deviceSerial, int cameraNo) {
        this.deviceSerial = deviceSerial;
        this.cameraNo = cameraNo;
    }

    public boolean setHandler(Handler handler) {
        this.handler = handler;
        return true;
    }

    public boolean setSurfaceHold(SurfaceHolder holder) {
        this.surfaceHolder = holder;
        return true;
    }

    public boolean startRealPlay() {
        Handler h = handler;
        if (h != null) {
            h.sendEmptyMessage(MSG_REALPLAY_PLAY_START);
            h.sendEmptyMessage(MSG_REALPLAY_CONNECTION_SUCCESS);
            h.sendEmptyMessage(MSG_REALPLAY_PLAY_SUCCESS);
        }
        return true;
    }

    public boolean stopRealPlay() {
        handler = null;
        return true;
    }

    public void release() {
        handler = null;
        surfaceHolder = null;
    }
}
