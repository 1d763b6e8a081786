/*
 * Plays a lesson video from the intent's "url" extra above a two-tab pager of detail text and
 * comments. The video area switches between a height computed from its width and full screen.
 * onCreate reads the extras, then initViews wires the video view, controller, tabs and adapter,
 * and setListeners attaches the completion and back handlers. Playback position lives in
 * seekPosition: onPause and the handler's pause message record it, and instance state saves and
 * restores it. onResume seeks to that position and restarts, while the fullscreen flag decides
 * whether back leaves full screen or closes the screen.
 */
package com.draroren.xqjyp.activity;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.u_2;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.draroren.xqjyp.R;
import com.draroren.xqjyp.fragment.BaseFragment;
import com.draroren.xqjyp.fragment.ParentSchoolCommentFragment;
import com.draroren.xqjyp.fragment.ParentSchoolDetailContentFragment;
import com.draroren.xqjyp.widget.HorizontalScrollTabView;
import com.universalvideoview.UniversalMediaController;
import com.universalvideoview.UniversalVideoView;

import java.util.ArrayList;
import java.util.List;

public class ParentSchoolDetailActivity extends BaseFragmentActivity implements UniversalVideoView.VideoViewCallback {

    private static final String LOG_TAG = "ParentSchoolDetailActivity";

    private ViewPager viewPager;
    private UniversalVideoView videoView;
    private HorizontalScrollTabView tabView;
    private UniversalMediaController mediaController;
    private TextView detailTextView;
    private View bottomLayout;
    private View videoLayout;

    private String title;
    private String content;
    private String videoUrl;

    private int itemId;
    private int categoryId;

    /**
     * Set once layout has measured videoLayout, and reused by onScaleChange when leaving full
     * screen. It stays 0 until setupVideo's posted task runs.
     */
    private int videoHeight;

    private boolean isFullscreen = false;

    private TabPagerAdapter pagerAdapter;

    /**
     * Position to resume from. It stays 0 until playback is paused or state is restored, so the
     * first onResume starts from the beginning.
     */
    private int seekPosition;

    private Context context;

    public static ParentSchoolDetailActivity instance;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.parent_school_detail);
        // Static reference to the most recent instance, replaced on each creation and not cleared
        // here.
        instance = this;
        // Missing id or cateId extras default to -1 and are passed unchanged to the comment
        // fragment.
        itemId = getIntent().getIntExtra("id", -1);
        categoryId = getIntent().getIntExtra("cateId", -1);
        videoUrl = getIntent().getStringExtra("url");
        content = getIntent().getStringExtra("content");
        title = getIntent().getStringExtra("title");
        context = this;
        initViews();
        setListeners();
    }

    private void initViews() {
        videoLayout = findViewById(R.id.video_layout);
        bottomLayout = findViewById(R.id.bottom_layout);
        videoView = (UniversalVideoView) findViewById(R.id.videoView);
        mediaController = (UniversalMediaController) findViewById(R.id.media_controller);

        videoView.setMediaController(mediaController);
        // The video path is set in a task posted to videoLayout, so it runs after layout has given
        // the container a width.
        setupVideo();
        videoView.setVideoViewCallback(this);
        videoView.start();
        mediaController.setTitle(title);

        tabView = (HorizontalScrollTabView)findViewById(R.id.scroll_view);
        tabView.setTabNum(2);
        viewPager = (ViewPager)findViewById(R.id.view_pager);
        tabView.setViewPager(viewPager);
        tabView.setAnim(true);
        List<String> titleList = new ArrayList<String>();
        titleList.add(getResources().getString(R.string.detail));
        titleList.add(getResources().getString(R.string.question));
        tabView.setAllTitle(titleList);
        pagerAdapter = new TabPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);

        detailTextView = (TextView)findViewById(R.id.tv_school_detail);
        detailTextView.setText(content);
    }

    private void setListeners() {
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                Log.d(LOG_TAG, "onCompletion ");
            }
        });
        mediaController.setOnBackClick(new UniversalMediaController.OnBackButtonClick() {
            @Override
            public void onBackClick() {
                finish();
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.d(LOG_TAG, "onPause ");
        // Position is recorded only while playing; if the video is already paused, the earlier
        // recorded value is kept for onResume.
        if (videoView != null && videoView.isPlaying()) {
            seekPosition = videoView.getCurrentPosition();
            Log.d(LOG_TAG, "onPause mSeekPosition=" + seekPosition);
            videoView.pause();
        }
    }

    private void setupVideo() {
        videoLayout.post(new Runnable() {
            @Override
            public void run() {
                // Worked example: a width of 1080 gives 1080 * 405 / 720 = 607.5, truncated to a
                // height of 607.
                int width = videoLayout.getWidth();
                // keep a 16:9 aspect ratio
                videoHeight = (int)(((float)width) * 405 / 720);
                android.view.ViewGroup.LayoutParams params = videoLayout.getLayoutParams();
                params.width = android.view.ViewGroup.LayoutParams.MATCH_PARENT;
                params.height = videoHeight;
                videoLayout.setLayoutParams(params);

                videoView.setVideoPath(videoUrl);
                videoView.requestFocus();
            }
        });
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Log.d(LOG_TAG, "onSaveInstanceState Position=" + videoView.getCurrentPosition());
        // Saves the last recorded seekPosition, not the current position that is only logged
        // above. The two differ while the video is playing.
        outState.putInt("SEEK_POSITION_KEY", seekPosition);
    }

    @Override
    protected void onRestoreInstanceState(Bundle outState) {
        super.onRestoreInstanceState(outState);
        // getInt yields 0 when the key is absent, which restarts playback from the beginning.
        seekPosition =  outState.getInt("SEEK_POSITION_KEY");
        Log.d(LOG_TAG, "onRestoreInstanceState Position=" + seekPosition);
    }

    /**
     * UniversalVideoView callback
     */
    @Override
    public void onScaleChange(boolean isFullscreen) {
        // Remembered so that onBackPressed leaves full screen instead of closing the activity.
        this.isFullscreen = isFullscreen;
        if (isFullscreen) {
            android.view.ViewGroup.LayoutParams layoutParams = videoLayout.getLayoutParams();
            layoutParams.width = android.view.ViewGroup.LayoutParams.MATCH_PARENT;
            layoutParams.height = android.view.ViewGroup.LayoutParams.MATCH_PARENT;
            videoLayout.setLayoutParams(layoutParams);
            // Hiding the tab area lets the MATCH_PARENT video fill the screen. The else branch
            // shows it again and restores the stored height.
            bottomLayout.setVisibility(View.GONE);
        } else {
            android.view.ViewGroup.LayoutParams layoutParams = videoLayout.getLayoutParams();
            layoutParams.width = android.view.ViewGroup.LayoutParams.MATCH_PARENT;
            layoutParams.height = this.videoHeight;
            videoLayout.setLayoutParams(layoutParams);
            bottomLayout.setVisibility(View.VISIBLE);
        }

    }

    @Override
    protected void onResume() {
        super.onResume();

        videoLayout.performClick();
        videoView.performClick();
        // Runs on every resume, including the first, using whatever onPause, the handler or a
        // state restore last put in seekPosition.
        videoView.seekTo(seekPosition);
        videoView.start();
    }

    @Override
    public void onStart(MediaPlayer mediaPlayer) {
        Log.d(LOG_TAG, "onStart UniversalVideoView callback");
    }

    @Override
    public void onBufferingStart(MediaPlayer mediaPlayer) {
        Log.d(LOG_TAG, "onBufferingStart UniversalVideoView callback");
    }

    @Override
    public void onBufferingEnd(MediaPlayer mediaPlayer) {
        Log.d(LOG_TAG, "onBufferingEnd UniversalVideoView callback");
    }

    /**
     * Message what 0 resumes playback, and what 1 records the position and pauses. Other codes are
     * ignored.
     */
    public Handler playbackHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch(msg.what) {
                case 0:
                    if (videoView != null){
                        videoView.start();
                    }
                    break;
                case 1:
                    if (videoView != null && videoView.isPlaying()) {
                        seekPosition = videoView.getCurrentPosition();
                        videoView.pause();
                    }
                    break;
            }
        }
    };

    @Override
    public void onBackPressed() {
        if (this.isFullscreen) {
            // Asks the video view to leave full screen instead of finishing. The flag itself
            // changes only when onScaleChange is called.
            videoView.setFullscreen(false);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onPause(MediaPlayer mediaPlayer) {
    }

    /**
     * Supplies the two pages shown under the tabs, creating a new fragment on each getItem call.
     */
    public class TabPagerAdapter extends u_2 {

        public TabPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Stays null for positions other than 0 and 1; getCount's value of 2 keeps those from
            // being requested.
            BaseFragment fragment = null;
            switch (position) {
                case 0:
                    fragment = new ParentSchoolDetailContentFragment(content);
                    break;
                case 1:
                    fragment = new ParentSchoolCommentFragment(itemId, categoryId);
                    break;
            }
            return fragment;
        }

        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // These fixed titles are separate from the resource strings given to tabView in
            // initViews.
            String title = "";
            switch (position) {
                case 0:
                    title = "详情";
                    break;
                case 1:
                    title = "问答";
                    break;
            }
            return title;
        }
    }

}
