// Stand-in for UniversalVideoView's controller (com.universalvideoview.UniversalMediaController): a bar
// over the video with a back button, the title, play/pause and fullscreen buttons; tapping the video
// shows or hides it.
package com.universalvideoview;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

public class UniversalMediaController extends FrameLayout {
    public interface OnBackButtonClick {
        void onBackClick();
    }

    private final LinearLayout bar;
    private final TextView titleView;
    private final Button playButton;
    private final Button fullscreenButton;
    private OnBackButtonClick onBackButtonClick;
    private UniversalVideoView videoView;

    public UniversalMediaController(Context context) {
        this(context, null);
    }

    public UniversalMediaController(Context context, AttributeSet attrs) {
        super(context, attrs);
        bar = new LinearLayout(context);
        bar.setBackgroundColor(0x80000000);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        Button back = new Button(context);
        back.setText("返回");
        back.setOnClickListener(v -> {
            if (videoView != null && videoView.isFullscreen()) videoView.setFullscreen(false);
            else if (onBackButtonClick != null) onBackButtonClick.onBackClick();
        });
        titleView = new TextView(context);
        titleView.setTextColor(Color.WHITE);
        titleView.setSingleLine(true);
        playButton = new Button(context);
        playButton.setOnClickListener(v -> {
            if (videoView == null) return;
            if (videoView.isPlaying()) videoView.pause();
            else videoView.start();
        });
        fullscreenButton = new Button(context);
        fullscreenButton.setOnClickListener(v -> {
            if (videoView != null) videoView.setFullscreen(!videoView.isFullscreen());
        });
        bar.addView(back);
        bar.addView(titleView, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        bar.addView(playButton);
        bar.addView(fullscreenButton);
        addView(bar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        update();
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    public void setOnBackClick(OnBackButtonClick listener) {
        this.onBackButtonClick = listener;
    }

    void attach(UniversalVideoView videoView) {
        this.videoView = videoView;
        update();
    }

    void toggle() {
        bar.setVisibility(bar.getVisibility() == VISIBLE ? GONE : VISIBLE);
    }

    void update() {
        playButton.setText(videoView != null && videoView.isPlaying() ? "暂停" : "播放");
        fullscreenButton.setText(videoView != null && videoView.isFullscreen() ? "退出全屏" : "全屏");
    }
}
