/*
 * Plays live video from the one camera named in the intent. initPlayer creates an EZPlayer for its
 * serial and number, attaches the handler and surface holder, starts real play and shows a
 * progress dialog. playHandler closes that dialog on most messages. The surface callbacks attach
 * and detach the surface as it appears and goes away. onDestroy stops and releases the player and
 * drops pending messages.
 */
package com.draroren.xqjyp.func.home.camera;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.orhanobut.logger.Logger;
import com.draroren.xqjyp.R;
import com.draroren.xqjyp.activity.BaseActivity;
import com.videogo.openapi.EZOpenSDK;
import com.videogo.openapi.EZPlayer;
import com.videogo.openapi.bean.EZCameraInfo;

public class CameraRealPlayActivity extends BaseActivity implements SurfaceHolder.Callback {

    private EZCameraInfo cameraInfo;
    private SurfaceView surfaceView = null;
    private SurfaceHolder surfaceHolder = null;
    private EZPlayer player = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera_real_play);
        cameraInfo = getIntent().getParcelableExtra("com.videogo.EXTRA_CAMERA_INFO");
        Logger.d(cameraInfo);
        initPlayer();

    }

    private void initPlayer() {
        setHeaderLeft("");
        setHeaderTitle(cameraInfo.getCameraName());
        surfaceView = (SurfaceView) findViewById(R.id.realplay_sv);
        surfaceHolder = surfaceView.getHolder();
        // Registering the callback lets surfaceCreated hand the player the holder once the surface
        // really exists.
        surfaceHolder.addCallback(this);

        if (cameraInfo != null) {
            if (player == null) {
                //3、创建EZPlayer对象
                player = EZOpenSDK.getInstance().createPlayer(cameraInfo.getDeviceSerial(), cameraInfo.getCameraNo());
            }
            if (player != null) {
                player.setHandler(playHandler);
                //4、设置SurfaceView
                player.setSurfaceHold(surfaceHolder);
                player.startRealPlay();//5、设置画面显示之后可以，开启实况
                startProgressDialog(this,R.string.please_wait);
            }
        }
    }

    /**
     * Created during construction on the main thread, so messages from the player are handled
     * there and may touch the dialog.
     */
    Handler playHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Logger.d(msg);
            switch (msg.what) {
                // The case logged as play success only closes the dialog.
                case 102:
                    Logger.d("实时播放成功");
                    stopProgressDialog();
                    break;
                // The case logged as play failure closes the dialog and also tells the user.
                case 103:
                    Logger.d("实时播放失败");
                    stopProgressDialog();
                    showToast("播放失败!");
                    break;
                // The case logged as play starting leaves the dialog open while the stream comes
                // up.
                case 125:
                    Logger.d("开始实时播放");
                    break;
                default:
                    // Messages other than 125 close the progress dialog.
                    stopProgressDialog();
                    break;
            }
        }
    };

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        if (player != null) {
            player.setSurfaceHold(holder);
        }
        surfaceHolder = holder;
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        if (player != null) {
            // Detaching stops the player from drawing into a surface that is being destroyed.
            player.setSurfaceHold(null);
        }
        surfaceHolder = null;
    }

    @Override
    protected void onDestroy() {
        if (player != null) {
            player.stopRealPlay();
            player.release();
            player = null;
        }
        // Drops queued player messages so that none reach the dialog after the activity is gone.
        playHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

}
