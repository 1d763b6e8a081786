/*
 * Lets the user build a post from up to 20 picked photos or one recorded short video, plus a text
 * and a visibility toggle, then hands it to a background upload service and closes. The add
 * button's dialog opens either the image picker (REQUEST_IMAGE) or the recorder activity
 * (VIDEO_REQUEST). onActivityResult then updates selectedPhotos, the grid and the video preview,
 * and isVideo records which source came back last. The video preview is built by initPreview,
 * whose TextureView callback prepares the MediaPlayer once a surface exists. The upload listener
 * reads the shared fields and picks UploadVideoService or UploadImgService by isVideo.
 */
package com.draroren.xqjyp.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.SurfaceTexture;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.ThumbnailUtils;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.orhanobut.logger.Logger;
import com.draroren.xqjyp.R;
import com.draroren.xqjyp.adapter.GrowthPicAdapter;
import com.draroren.xqjyp.controls.UploadImgService;
import com.draroren.xqjyp.controls.UploadVideoService;
import com.draroren.xqjyp.util.NetworkUtil;
import com.draroren.xqjyp.util.DensityUtil;
import com.draroren.xqjyp.util.ViewUtils;
import com.draroren.xqjyp.widget.FullyGridLayoutManager;
import com.qd.recorder.FFmpegRecorderActivity;

import java.util.ArrayList;

import me.nereo.multi_image_selector.MultiImageSelector;

public class TakeChildPhoto extends BaseActivity implements MediaPlayer.OnCompletionListener, TextureView.SurfaceTextureListener, View.OnClickListener {

    private TextView titleView;
    private TextView uploadButton;
    private RecyclerView photoGrid;
    private FullyGridLayoutManager gridLayoutManager;
    private EditText descriptionEdit;
    private ImageView addButton;
    private GrowthPicAdapter photoAdapter;
    private Context context;
    /**
     * 图片选择
     */
    private static final int REQUEST_IMAGE = 2;
    /**
     * 录制
     */
    private static final int VIDEO_REQUEST = 3;
    private FrameLayout previewParent;
    private TextureView previewTexture;
    private ImageView previewImage;
    private ImageView playButton;
    private MediaPlayer mediaPlayer;
    private String videoPath;
    private String videoThumbPath;

    /**
     * Paths from the picker; while 1 to 19 photos are chosen the list also ends with a
     * "camera_default" entry, which the grid click listener treats as the slot for picking more.
     */
    ArrayList<String> selectedPhotos;
    private ToggleButton openToggle;
    private String diaryText = "";
    String defaultValue = "1";
    /**
     * 0 while the toggle is checked and 1 while it is unchecked; it starts at 0 until the toggle
     * first changes.
     */
    private int isOpen = 0;
    /**
     * True only after a recording returned a path and no picker was opened since; it chooses the
     * upload service.
     */
    private boolean isVideo = false;
    /**
     * Set just before startService so that onDestroy leaves the upload services running.
     */
    private boolean uploadStarted = false;

    @Override
    protected void onCreate(Bundle arg0) {
        super.onCreate(arg0);
        setContentView(R.layout.layout_takephoto);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        context = this;
        selectedPhotos = new ArrayList<String>();
        // The adapter must exist before initViews, which attaches it to the grid.
        photoAdapter = new GrowthPicAdapter(TakeChildPhoto.this, selectedPhotos);
        initViews();
        initListeners();
        // titleView is only looked up inside initViews, so the title can be set only after it.
        titleView.setText("发布");
    }

    private void initViews() {
        previewParent = (FrameLayout) findViewById(R.id.preview_video_parent);
        uploadButton = (TextView) findViewById(R.id.tv_right);
        uploadButton.setText(R.string.upload);
        setHeaderLeft("");
        photoGrid = (RecyclerView) findViewById(R.id.myGrid);
        ViewUtils.setViewWidth(context, photoGrid, (float) 0.76);
        // Four columns, so a full selection of 20 photos fills five rows.
        gridLayoutManager = new FullyGridLayoutManager(context, 4);
        photoGrid.setLayoutManager(gridLayoutManager);
        photoGrid.setAdapter(photoAdapter);
        descriptionEdit = (EditText) findViewById(R.id.disp_txt);
        titleView = (TextView) findViewById(R.id.tv_title);
        addButton = (ImageView) findViewById(R.id.iv_add);
        ViewUtils.setViewSize(context, addButton, (float) 0.178, (float) 0.178);
        openToggle = (ToggleButton) findViewById(R.id.tb_is_open);
        previewImage = (ImageView) findViewById(R.id.iv_preview);
    }

    @Override
    protected void onDestroy() {
        // The upload services are stopped only when no upload was started from this screen,
        // because the screen closes itself right after startService.
        if (!uploadStarted) {
            stopService(new Intent(context, UploadImgService.class));
            stopService(new Intent(context, UploadVideoService.class));
        }
        super.onDestroy();
    }

    private void initListeners() {
        uploadButton.setOnClickListener(uploadClickListener);
        photoAdapter.setOnItemClickListener(photoClickListener);
        addButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Index 0 opens the photo picker and index 1 the recorder; the recorder starts
                // only when DensityUtil reports a mounted SD card, otherwise a toast is shown.
                String[] items = {"相册", "短视频"};
                new AlertDialog.Builder(context).setItems(items, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {
                        switch (arg1) {
                            case 0:
                                openPhotoPicker();
                                break;
                            case 1:
                                if (DensityUtil.isSdCardMounted()) {
                                    Intent intent = new Intent(context, FFmpegRecorderActivity.class);
                                    startActivityForResult(intent, VIDEO_REQUEST);
                                } else {
                                    showToast(R.string.no_sd_error);
                                }
                        }
                    }
                }).create().show();
            }
        });
        openToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
                if (arg1) {
                    isOpen = 0;
                } else {
                    isOpen = 1;
                }
                Logger.d("isOPen :" + isOpen);
            }
        });
    }

    /**
     * Runs each time the recorder returns OK, even without a path; it sizes the preview views,
     * wires the click and surface callbacks and creates a new MediaPlayer, which is prepared only
     * when onSurfaceTextureAvailable calls prepareVideo.
     */
    private void initPreview() {
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        previewTexture = (TextureView) findViewById(R.id.preview_video);
        ViewUtils.setViewSize(this, previewTexture, (float) 0.23, (float) 0.23);
        ViewUtils.setViewSize(this, previewParent, (float) 0.23, (float) 0.23);
        playButton = (ImageView) findViewById(R.id.previre_play);
        ViewUtils.setViewSize(this, playButton, (float) 0.05, (float) 0.05);
        previewTexture.setSurfaceTextureListener(this);
        previewTexture.setOnClickListener(this);
        playButton.setOnClickListener(this);
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnCompletionListener(this);
    }

    /**
     * 打开图片选择器
     */
    private void openPhotoPicker() {
        // Opens the picker with camera capture, a limit of 20 and the current selection preset. It
        // clears isVideo at once, before any result, so after a cancelled picker the next upload
        // still goes to the image service.
        MultiImageSelector selector = MultiImageSelector.create(this);
        selector.showCamera(true);
        selector.count(20);
        selector.b();
        selector.origin(selectedPhotos);
        selector.start(this, REQUEST_IMAGE);
        isVideo = false;
    }

    @Override
    protected void onStop() {
        // Pauses playback when the screen is no longer visible; mediaPlayer is null until a
        // recording has returned.
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
            playButton.setVisibility(View.GONE);
        }
        super.onStop();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_IMAGE) {
            if (resultCode == RESULT_OK) {
                // On OK the picker's list replaces the old one; it holds no "camera_default"
                // entry, which is added again below.
                selectedPhotos = data.getStringArrayListExtra("select_result");
                photoAdapter.setPaths(selectedPhotos);
            }
            // The video preview is hidden for every picker result, including a cancel.
            previewParent.setVisibility(View.GONE);
            // Example: picking 3 photos gives a list of 4, with the sentinel at index 3 as the
            // slot for more. 0 photos show the add button again. 20 photos get no sentinel, since
            // the limit is reached.
            if (selectedPhotos.size() > 0  && selectedPhotos.size() < 20) {
                addButton.setVisibility(View.GONE);
                photoGrid.setVisibility(View.VISIBLE);
                selectedPhotos.add("camera_default");
                photoAdapter.notifyDataSetChanged();
            } else if (selectedPhotos.size() == 0) {
                addButton.setVisibility(View.VISIBLE);
                photoGrid.setVisibility(View.GONE);
                photoAdapter.notifyDataSetChanged();
            } else if (selectedPhotos.size() == 20) {
                addButton.setVisibility(View.GONE);
                photoGrid.setVisibility(View.VISIBLE);
                photoAdapter.notifyDataSetChanged();
            }
        }
        if (requestCode == VIDEO_REQUEST && resultCode == RESULT_OK && data != null) {
            videoPath = data.getStringExtra("path");
            videoThumbPath = data.getStringExtra("imagePath");
            if (videoPath != null) {
                // The mode is set when a recording returns and cleared by openPhotoPicker, so the
                // source chosen last decides which service the upload uses.
                isVideo = true;
                previewParent.setVisibility(View.VISIBLE);
                addButton.setVisibility(View.GONE);
                photoGrid.setVisibility(View.GONE);
            }
            // Called even when no path came back, so the preview views are set up and a new player
            // is created anyway.
            initPreview();
        }
    }

    public GrowthPicAdapter.OnItemClickListener photoClickListener = new GrowthPicAdapter.OnItemClickListener() {
        @Override
        public void onItemClick(View view, int position) {
            if(selectedPhotos.size() <= 20) {
                // Only the last position reacts. With a sentinel present, it is removed so the
                // picker gets only real paths as its preset. With 20 photos, remove finds nothing
                // and the last photo simply reopens the picker.
                if (position == selectedPhotos.size() - 1) {
                    selectedPhotos.remove("camera_default");
                    openPhotoPicker();
                }
            }
        }
    };

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    public View.OnClickListener finishListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            finish();
        }
    };

    @Override
    public void onCompletion(MediaPlayer mp) {
        // Shows the play button again so the user can restart playback.
        playButton.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View arg0) {
        switch (arg0.getId()) {
            case R.id.preview_video:
                // Tapping the video only pauses it; the play button is the only way to resume.
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.pause();
                    playButton.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.previre_play:
                if (!mediaPlayer.isPlaying()) {
                    mediaPlayer.start();
                }
                // The thumbnail overlay is hidden once playback is requested, so the TextureView's
                // frames show through.
                previewImage.setVisibility(View.GONE);
                playButton.setVisibility(View.GONE);
                break;
        }
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture arg0, int arg1, int arg2) {
        // The player can render only after a surface exists, so preparation waits for this
        // callback rather than running in initPreview.
        prepareVideo(new Surface(arg0));
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture arg0) {
        // Returning false tells the TextureView that the app releases the SurfaceTexture itself.
        return false;
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture arg0, int arg1, int arg2) {

    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture arg0) {

    }

    private void prepareVideo(Surface surface) {
        try {
            // reset returns the player to the idle state so a data source can be set.
            mediaPlayer.reset();
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.setDataSource(videoPath);
            mediaPlayer.setSurface(surface);
            mediaPlayer.setLooping(true);
            mediaPlayer.prepare();
            mediaPlayer.seekTo(0);
            Bitmap bm = BitmapFactory.decodeFile(videoThumbPath);
            // Scales the recorder's thumbnail to at least 500 by 500; for example, a preview 240
            // px wide still gets a 500 px wide bitmap, and the decoded source bitmap is recycled.
            bm = ThumbnailUtils.extractThumbnail(bm, Math.max(500, previewImage.getWidth()), Math.max(500, previewImage.getHeight()), ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
            previewImage.setImageBitmap(bm);
            previewImage.setVisibility(View.VISIBLE);
            playButton.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            return;
        }
    }

    public View.OnClickListener uploadClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View arg0) {
            // Without a network connection, nothing is sent and the screen stays open.
            if (!NetworkUtil.isNetworkConnected(TakeChildPhoto.this)) {
                showToast(R.string.network_connection_error);
            } else {
                diaryText = descriptionEdit.getText().toString();
                if (isVideo) {
                    Intent intent = new Intent(context, UploadVideoService.class);
                    intent.putExtra("videoPath", videoPath);
                    intent.putExtra("videoPic", videoThumbPath);
                    intent.putExtra("videoText", diaryText);
                    // The video service gets isOpen as a string, while the image service below
                    // gets it as an int.
                    intent.putExtra("isOpen", isOpen + "");
                    uploadStarted = true;
                    startService(intent);
                    finish();
                } else {
                    // A list holding only the sentinel means no real photo was chosen. An empty
                    // list is rejected only when the text is empty too, so text alone is sent with
                    // no photos. With 1 to 19 photos, the list passed still ends with
                    // "camera_default".
                    if (selectedPhotos.size() == 1 && selectedPhotos.get(0).equals("camera_default")) {
                        showToast(R.string.have_not_add_photos);
                    } else if (selectedPhotos.size() == 0 && TextUtils.isEmpty(diaryText)) {
                        showToast(R.string.have_not_add_photo);
                    } else {
                        Intent intent = new Intent(context, UploadImgService.class);
                        intent.putExtra("pics", selectedPhotos);
                        intent.putExtra("diary", diaryText);
                        intent.putExtra("isOpen", isOpen);
                        uploadStarted = true;
                        startService(intent);
                        finish();
                    }
                }
            }
        }
    };
}
