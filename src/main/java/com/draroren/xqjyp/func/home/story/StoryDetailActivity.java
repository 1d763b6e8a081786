/*
 * Shows one story's title and text, lists parents' recorded readings of it, plays those readings
 * one at a time, lets the user rate a reading and opens the recording screen. The story and
 * category ids arrive as int extras. onResume calls onRefresh, which calls loadStory, so the data
 * is fetched again each time the screen comes back. loadStory fills parentStories and the
 * adapter's items, and both row listeners index parentStories by the position they receive, so
 * they rely on a load having finished. The fields currentPosition, currentView, currentText and
 * isPlaying track which row owns the single AudioPlayer.
 */
package com.draroren.xqjyp.func.home.story;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.orhanobut.logger.Logger;
import com.google.gson.Gson;
import com.hedgehog.ratingbar.RatingBar;
import com.draroren.xqjyp.R;
import com.draroren.xqjyp.activity.BaseActivity;
import com.draroren.xqjyp.api.ParentApi;
import com.draroren.xqjyp.entity.JsonGenericsSerializator;
import com.draroren.xqjyp.entity.StoryDetailBean;
import com.draroren.xqjyp.prefs.AppPrefs;
import com.draroren.xqjyp.util.ViewUtils;
import com.draroren.xqjyp.widget.AudioPlayer;
import com.draroren.xqjyp.widget.PlayerUnableSeekBar;
import com.malinskiy.superrecyclerview.SuperRecyclerView;
import com.zhy.http.okhttp.callback.GenericsCallback;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.List;

import me.drakeet.multitype.Items;
import me.drakeet.multitype.MultiTypeAdapter;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

/*
    故事听听
 */
public class StoryDetailActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener {
    /**
     * Prefix joined with each reading's video_path to form the playback source.
     */
    private static final String SERVER_ADDRESS = "http://media.example";
    @BindView(R.id.tv_back)
    TextView mTvBack;
    @BindView(R.id.tv_right)
    TextView mTvRight;
    @BindView(R.id.tv_title)
    TextView mTvTitle;
    private ParentApi api;
    private StorySpeakerViewProvider speakerProvider;
    private LinearLayoutManager layoutManager;
    @BindView(R.id.rv_parent_story_list)
    SuperRecyclerView mRvParentStoryList;
    @BindView(R.id.tv_story_title)
    TextView mTvStoryTitle;
    @BindView(R.id.tv_story_content)
    TextView mTvStoryContent;
    /**
     * Login credentials read from AppPrefs in initViews, empty strings when absent, and sent with
     * every request.
     */
    private String parentId;
    private String parentPwd;
    /**
     * -1 when the intent has no storyId extra; sent to the server as its decimal string.
     */
    private int storyId;
    private int cateId;
    private MultiTypeAdapter adapter;
    private Items items;
    private Context context;
    /**
     * Rows from the last successful load; null until one arrives.
     */
    private List<StoryDetailBean.ParentStory> parentStories;
    @BindView(R.id.skbProgress)
    PlayerUnableSeekBar mSkbProgress;
    private AudioPlayer audioPlayer;
    private String storyTitle;
    private String storyContent;
    /**
     * Rating picked in the dialog as the string form of the float, such as "3.5"; null means
     * nothing has been picked yet.
     */
    private String rating;
    private boolean initialized = false;
    private int lastPosition = 0;
    /**
     * Row bound to the player; -1 means none, so the first tap is always handled as a new row.
     */
    private int currentPosition = -1;
    /**
     * The player's state as last seen for currentPosition, kept in step by the play listener.
     */
    private boolean isPlaying = false;
    /**
     * Row view and title text of the playing item, kept so their icon and color can be reset when
     * another row starts.
     */
    private View currentView = null;
    private TextView currentText = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.story_detail);
        ButterKnife.bind(this);
        context = this;
        api = new ParentApi(getCurrentLanguage());


        // Both fall back to -1 when the extra is missing.
        storyId = getIntent().getIntExtra("storyId", -1);
        cateId = getIntent().getIntExtra("cateId", -1);

        initViews();
        initListeners();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Loads on every resume, not only at creation, so returning from the recording screen
        // shows the current readings.
        onRefresh();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pausing keeps the player for reuse; only onDestroy releases it.
        if (audioPlayer != null)
            audioPlayer.pause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (audioPlayer != null)
            audioPlayer.release();
    }

    private void initViews() {

        parentId = AppPrefs.loginPrefs.getString("parentsid", "");
        parentPwd = AppPrefs.loginPrefs.getString("parentspwd", "");

        setHeaderLeft("");
        setHeaderTitle(R.string.story_detail);
        setHeaderRight(R.drawable.btn_header_record);
        mTvRight.setBackgroundResource(R.drawable.btn_header_record);
        ViewUtils.setViewSize(this, mTvRight, 0.07f, 0.07f);
        layoutManager = new LinearLayoutManager(this);
        items = new Items();
        adapter = new MultiTypeAdapter();

        mRvParentStoryList.setRefreshListener(this);
        mRvParentStoryList.setRefreshingColorResources(android.R.color.holo_orange_light, android.R.color.holo_blue_light,
                android.R.color.holo_green_light, android.R.color.holo_red_light);


        speakerProvider = new StorySpeakerViewProvider(this);

        adapter.register(StoryDetailBean.ParentStory.class, speakerProvider);

        mRvParentStoryList.setLayoutManager(layoutManager);
        mRvParentStoryList.setAdapter(adapter);

        // The progress view stays until loadStory's callback calls showRecycler, on success or on
        // error.
        mRvParentStoryList.showProgress();

        // One player shared by all rows; a new row replaces its source.
        audioPlayer = new AudioPlayer();
    }

    private void initListeners() {
        speakerProvider.setPlayListener(new StorySpeakerViewProvider.PlayClickListener() {
            @Override
            public void onClick(View view, TextView text, int position) {
                text.setTextColor(getResources().getColor(R.color.tab_bg));
                ImageView currentImageStatus = (ImageView) view.findViewById(R.id.iv_player_status);

                // Another item is playing: stop it and reset its play icon and text color
                if (isPlaying && currentPosition != position) {
                    isPlaying = false;
                    audioPlayer.pause();
                    if (currentView != null) {
                        ImageView ivPlayStatus = (ImageView) currentView.findViewById(R.id.iv_player_status);
                        ivPlayStatus.setImageResource(R.drawable.status_play);
                        currentText.setTextColor(getResources().getColor(R.color.black));
                    }
                }

                // A different row, or the first tap since currentPosition starts at -1, plays from
                // its own source, and its icon becomes the stop icon while it plays.
                if (currentPosition != position) {
                    currentView = view;
                    currentText = text;
                    currentImageStatus.setImageResource(R.drawable.status_stop);
                    audioPlayer.setSource(SERVER_ADDRESS + parentStories.get(position).getVideo_path(), mSkbProgress);
                    audioPlayer.setStatusView(currentImageStatus, R.drawable.status_play);
                    audioPlayer.play();
                    isPlaying = true;
                } else {
                    // Same row tapped again: the player's state is read afresh instead of trusting
                    // the field.
                    isPlaying = audioPlayer.isPlaying();
                    // A finished reading is loaded again and restarted instead of toggled.
                    if (!isPlaying && audioPlayer.isFinished()) {
                        currentImageStatus.setImageResource(R.drawable.status_stop);
                        audioPlayer.setSource(SERVER_ADDRESS + parentStories.get(position).getVideo_path(), mSkbProgress);
                        audioPlayer.setStatusView(currentImageStatus, R.drawable.status_play);
                        audioPlayer.play();
                        isPlaying = true;
                    } else {
                        // Otherwise pause or resume; the icon follows the state before the toggle,
                        // so a row that was playing gets the play icon.
                        audioPlayer.togglePlay();
                        if (isPlaying) {
                            currentImageStatus.setImageResource(R.drawable.status_play);
                        } else {
                            currentImageStatus.setImageResource(R.drawable.status_stop);
                        }
                        isPlaying = !isPlaying;
                    }
                }

                // Stored after both branches so the next tap is compared with this row.
                currentPosition = position;
            }
        });

        speakerProvider.setRateListener(new StorySpeakerViewProvider.RateClickListener() {
            @Override
            public void onClick(View view, int position) {
                final StoryDetailBean.ParentStory story = parentStories.get(position);
                // Cleared so a value from an earlier dialog cannot be sent.
                rating = null;
                View dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_rate, null);
                RatingBar ratingbar = (RatingBar) dialogView.findViewById(R.id.ratingbar);
                ratingbar.setOnRatingChangeListener(new RatingBar.OnRatingChangeListener() {
                    @Override
                    public void onRatingChange(float ratingCount) {
                        rating = String.valueOf(ratingCount);
                    }
                });
                final AlertDialog alertDialog = new AlertDialog.Builder(context).setView(dialogView)
                        .setPositiveButton(R.string.confirm, null)
                        .setNegativeButton(R.string.cancel, null).create();
                alertDialog.show();
                // The positive button's listener is replaced after show(), since getButton returns
                // null before it; this keeps the dialog open when no rating is picked so the
                // warning toast can show.
                alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (rating == null) {
                            showToast("请评分!");
                        } else {
                            Logger.d(story);
                            // Sends the story id, the reading's id and the rating string; the
                            // dialog closes on both error and response.
                            api.rateStory(parentId, parentPwd, storyId + "", story.getId(), rating, new StringCallback() {
                                @Override
                                public void onError(Call call, Exception e, int i) {
                                    alertDialog.dismiss();
                                    showToast(R.string.net_error);
                                }

                                @Override
                                public void onResponse(String response, int id) {
                                    alertDialog.dismiss();
                                    try {
                                        JSONObject jsonObject = new JSONObject(response);
                                        if ("success".equals(jsonObject.optString("status"))) {
                                        }
                                        // The server's info text is shown whatever the status is;
                                        // a body that is not JSON only prints the stack trace and
                                        // shows no toast.
                                        showToast(jsonObject.optString("info"));
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                            // Reset as soon as the request is sent, before its callback runs.
                            rating = null;
                        }
                    }
                });
            }
        });
    }

    private void loadStory() {
        // The JSON response is parsed into StoryDetailBean by the generic callback.
        api.getStoryInfo(parentId, parentPwd, storyId + "", new GenericsCallback<StoryDetailBean>(new JsonGenericsSerializator()) {

            @Override
            public void onError(Call call, Exception e, int i) {
                mRvParentStoryList.showRecycler();
                showToast(R.string.net_error);
            }

            @Override
            public void onResponse(StoryDetailBean response, int id) {
                Logger.json(new Gson().toJson(response));
                mRvParentStoryList.showRecycler();
                // Title and text are also kept in fields because the record button checks them.
                if (response.getData() != null) {
                    StoryDetailBean.Story story = response.getData();
                    storyTitle = story.getTitle();
                    mTvStoryTitle.setText(storyTitle);
                    storyContent = story.getContent();
                    mTvStoryContent.setText(storyContent);
                }

                // The list is replaced only when the response has one; a null list leaves the
                // earlier rows on screen.
                if (response.getListParentStory() != null) {
                    if (parentStories != null) {
                        parentStories.clear();
                    }
                    parentStories = response.getListParentStory();
                    // items is rebuilt from scratch so repeated refreshes do not duplicate rows.
                    items.clear();
                    for (StoryDetailBean.ParentStory comment : parentStories) {
                        items.add(comment);
                    }
                    adapter.setItems(items);
                    adapter.notifyDataSetChanged();
                }

            }
        });
    }

    @OnClick({R.id.tv_back, R.id.tv_right})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.tv_back:
                finish();
                break;
            case R.id.tv_right:
                // The recording screen needs the loaded title and text, so until loadStory has set
                // them the button only shows a toast.
                if (!TextUtils.isEmpty(storyTitle) && !TextUtils.isEmpty(storyContent)) {
                    Intent intent = new Intent(context, StoryRecordActivity.class);
                    intent.putExtra("storyId", storyId);
                    intent.putExtra("cateId", cateId);
                    intent.putExtra("title", storyTitle);
                    intent.putExtra("content", storyContent);
                    startActivity(intent);
                } else {
                    showToast("请稍候再试！");
                }
                break;
        }
    }

    @Override
    public void onRefresh() {
        loadStory();
    }
}
