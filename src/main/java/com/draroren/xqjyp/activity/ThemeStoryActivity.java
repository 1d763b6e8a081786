/*
 * Shows the parent's theme stories as a paged list and lets the user open, create or delete them.
 * Every load runs through StoryLoadTask. A reload (type 2) fetches the first page, or the cached
 * body when offline, writes that body back to the cache and replaces mStories. A load-more (type
 * 1) requests the stories after mLastId and appends them. loadStories parses each body, sets
 * mLastId and mReachedEnd, and the more-listener reads mReachedEnd to decide whether to ask for
 * another page. A successful delete posts to mHandler, which starts a full reload.
 */
package com.draroren.xqjyp.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.orhanobut.logger.Logger;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.draroren.xqjyp.R;
import com.draroren.xqjyp.adapter.ThemeStoryAdapter;
import com.draroren.xqjyp.api.ParentApi;
import com.draroren.xqjyp.cache.CacheFactory;
import com.draroren.xqjyp.cache.CacheStore;
import com.draroren.xqjyp.entity.ThemeStoryBean;
import com.draroren.xqjyp.prefs.AppPrefs;
import com.draroren.xqjyp.util.NetworkUtils;
import com.malinskiy.superrecyclerview.OnMoreListener;
import com.malinskiy.superrecyclerview.SuperRecyclerView;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class ThemeStoryActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener {

    @BindView(R.id.rv_theme_story)
    SuperRecyclerView mRvThemeStory;
    @BindView(R.id.tv_back)
    TextView mTvBack;
    @BindView(R.id.tv_right)
    TextView mTvRight;
    @BindView(R.id.tv_title)
    TextView mTvTitle;

    private static final String TAG = ThemeStoryActivity.class.getSimpleName();
    private Context mContext;
    private ThemeStoryAdapter mAdapter;
    private List<ThemeStoryBean.ThemeStoryEntity> mStories;
    private CacheStore mCache;

    /**
     * Numeric id of the last story in mStories, sent as a string to loadMoreThemeStories as the
     * load-more cursor.
     */
    private int mLastId;
    /**
     * Starts true, so no load-more runs before the first reload. Only an online reload sets it to
     * false. It becomes true again when offline, or when a response parses to null or has no data.
     */
    private boolean mReachedEnd = true;
    /**
     * This value is the only argument given to every cache call, so all cache reads and writes use
     * it.
     */
    private int mPageSize = 10;

    private LinearLayoutManager mLayoutManager;

    private ParentApi mApi;
    /**
     * These fields are read from the login preferences when the activity object is built, before
     * onCreate. The child id is stored as an int and turned into a string, which is "0" when it is
     * absent.
     */
    String mParentsId = AppPrefs.loginPrefs.getString("parentsid", "");
    String mParentsPwd = AppPrefs.loginPrefs.getString("parentspwd", "");
    String mChildrenId = AppPrefs.loginPrefs.getInt("childrenid", 0) + "";
    String mNurseryId = AppPrefs.loginPrefs.getString("nurseryid", "");

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_theme_story);
        ButterKnife.bind(this);
        mContext = this;

        mApi = new ParentApi(getCurrentLanguage());
        mCache = CacheFactory.getInstance(mContext);

        // initViews must run first: it creates mStories and mAdapter, initListeners attaches
        // listeners to the adapter, and onRefresh skips loading while either is null.
        initViews();
        initListeners();

        mRvThemeStory.showProgress();

        // Starts the first reload while the progress view is shown; showRecycler() in the task
        // result swaps the progress view for the list.
        onRefresh();
    }

    @Override
    public void onRefresh() {
        // Called by onCreate, by a swipe and by mHandler. It does nothing until initViews has run,
        // and otherwise reloads from the first page.
        if (mStories != null && mAdapter != null) {
            new StoryLoadTask(2).execute();
        }
    }

    private void initListeners() {
        mRvThemeStory.setRefreshingColorResources(android.R.color.holo_orange_light, android.R.color.holo_blue_light,
                android.R.color.holo_green_light, android.R.color.holo_red_light);
        mRvThemeStory.setRefreshListener(this);

        mRvThemeStory.setupMoreListener(new OnMoreListener() {

            @Override
            public void onMoreAsked(int overallItemsCount, int itemsBeforeMore, int maxLastVisiblePosition) {
                if (!mReachedEnd) {
                    new StoryLoadTask(1).execute();
                } else {
                    // The list is at its end, so no request is made and only hideMoreProgress() is called on the
                    // list.
                    mRvThemeStory.hideMoreProgress();
                }
            }
        }, 10);

        //adapter点击事件
        mAdapter.setOnItemClickListener(new ThemeStoryAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Opens the story in the web activity with its link, its theme as title, its id as
                // tsid and type 2. The create page below uses type 1.
                Intent showThemeStoryIntent = new Intent(mContext, BaseH5WebActivity.class);
                showThemeStoryIntent.putExtra("url", mStories.get(position).getLink_url());
                showThemeStoryIntent.putExtra("title", mStories.get(position).getTheme());
                showThemeStoryIntent.putExtra("tsid", mStories.get(position).getId());
                showThemeStoryIntent.putExtra("type", 2);
                startActivity(showThemeStoryIntent);
            }
        });

        //删除事件
        mAdapter.setOnDeleteClickListener(new ThemeStoryAdapter.OnDeleteClickListener() {
            @Override
            public void onDeleteClick(View view, final int position) {
                // Index 0 deletes and index 1 cancels. The switch handles only 0, so choosing
                // cancel just closes the dialog.
                String[] options = {"删除", "取消"};
                new AlertDialog.Builder(mContext).setItems(options, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case 0:
                                // position was captured when the delete was tapped, so the id is
                                // read from that index once the user confirms.
                                String storyid = mStories.get(position).getId();
                                mApi.deleteThemeStory(mParentsId, mParentsPwd, mNurseryId, storyid, new StringCallback() {
                                    @Override
                                    public void onError(Call call, Exception e, int id) {
                                        showToast("删除失败！请稍后再试！");
                                    }

                                    @Override
                                    public void onResponse(String response, int id) {
                                        try {
                                            JSONObject json = new JSONObject(response);
                                            // Only a "success" status changes anything: the row is
                                            // removed locally, and the handler message then
                                            // reloads the list from the server. Any other status,
                                            // or a JSON error, leaves the list as it is.
                                            if (json.getString("status").equals("success")) {
                                                showToast(json.getString("info"));
                                                mStories.remove(position);
                                                mAdapter.notifyDataSetChanged();
                                                mHandler.sendEmptyMessage(1);
                                            }
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                });
                                break;
                        }
                    }
                }).create().show();
            }
        });
    }

    private void initViews() {
        setHeaderLeft("");

        setHeaderRight(R.drawable.btn_header_add);

        mTvTitle.setText(R.string.theme_story);

        mLayoutManager = new LinearLayoutManager(mContext);
        mRvThemeStory.setLayoutManager(mLayoutManager);

        mStories = new ArrayList<>();
        mAdapter = new ThemeStoryAdapter(mContext, mStories);
        mRvThemeStory.setAdapter(mAdapter);
    }

    @OnClick(R.id.tv_right)
    public void onClick(View view) {
        Intent createThemeStoryIntent = new Intent(mContext, BaseH5WebActivity.class);
        createThemeStoryIntent.putExtra("url", "http://portal.example/pmobile.php?s=/ThemeStory/choose_pic");
        createThemeStoryIntent.putExtra("title", "新建主题故事");
        createThemeStoryIntent.putExtra("type", 1);
        startActivity(createThemeStoryIntent);
    }

    /**
     * Parses a body and appends its stories. A reload clears mStories first, so its result
     * replaces the list, while a load-more keeps the earlier pages. A body that Gson rejects is
     * treated like one with no data: it sets mReachedEnd, which stops load-more until the next
     * online reload.
     */
    private void loadStories(String json) {
        ThemeStoryBean bean;
        try {
            bean = new Gson().fromJson(json, ThemeStoryBean.class);
        } catch (JsonParseException e) {
            bean = null;
        }

        if (bean != null && bean.getData() != null) {
            mStories.addAll(bean.getData());
            if (mStories.size() != 0) {
                // For example, after appending stories whose last id is "57", mLastId becomes 57
                // and the next load-more sends "57".
                mLastId = Integer.parseInt(mStories.get(mStories.size() - 1).getId());
            }

            mAdapter.notifyDataSetChanged();
            // The adapter is attached again only when the view has none, so repeated loads keep
            // the same adapter.
            if (mRvThemeStory.getAdapter() == null) {
                mRvThemeStory.setAdapter(mAdapter);
            }

            mRvThemeStory.showRecycler();
        } else {
            mReachedEnd = true;
            if (mRvThemeStory.getAdapter() == null) {
                mRvThemeStory.setAdapter(mAdapter);
            }
            mRvThemeStory.showRecycler();
        }
    }

    /**
     * Runs one list load: type 1 is a load-more and any other value is a reload. onPreExecute
     * checks the network on the UI thread, and its result in mOffline picks the path that
     * doInBackground takes.
     */
    private class StoryLoadTask extends AsyncTask<Void, Void, String> {

        boolean mOffline = false;
        private int mRequestType;

        public StoryLoadTask(int type) {
            mRequestType = type;
        }

        @Override
        protected void onPreExecute() {
            // A state of 0 counts as no connection: a toast is shown and the task uses the cache
            // instead of the network.
            int statusCode = NetworkUtils.getNetworkState(mContext);
            if (statusCode == 0) {
                showToast(R.string.network_connection_error);
                mOffline = true;
            } else {
                mOffline = false;
            }
        }

        @Override
        protected String doInBackground(Void... params) {
            String json = null;
            if (mOffline) {
                //offline
                mReachedEnd = true;
                // When offline, a load-more yields null, so nothing is appended, and a reload
                // yields the cached body.
                json = mRequestType == 1 ? null : mCache.getCache(mPageSize);
            } else {
                // The API calls return the body directly, so they run here, off the UI thread. An
                // IOException leaves json null, and onPostExecute treats that as an empty
                // response.
                try {
                    if (mRequestType == 1) {
                        json = mApi.loadMoreThemeStories(mParentsId, mParentsPwd, mChildrenId, mNurseryId, String.valueOf(mLastId));
                    } else {
                        // Reset before the request so that a reload turns load-more back on.
                        // loadStories sets it to true again if the reply has no data.
                        mReachedEnd = false;
                        json = mApi.getThemeStoryList(mParentsId, mParentsPwd, mChildrenId, mNurseryId);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    Log.e(TAG, "doInBackground: ", e);
                }
            }

            return json;
        }

        @Override
        protected void onPostExecute(String json) {
            mRvThemeStory.hideMoreProgress();
            Logger.d(json);
            // For every reload that brings a response, including an offline one, the response is
            // written to the cache before use. It then replaces the whole list, while a load-more
            // appends.
            if (mRequestType != 1 && !TextUtils.isEmpty(json)) {
                if (mCache.hasCache(mPageSize)) {
                    mCache.updateCache(mPageSize, json);
                } else {
                    mCache.saveCache(mPageSize, json);
                }
                // The list is cleared after the cache write and before parsing, so a reload whose
                // body fails to parse leaves the list empty.
                mStories.clear();
            }
            // An empty or null body leaves the list and the cache as they are, and only calls
            // showRecycler() on the view.
            if (!TextUtils.isEmpty(json)) {
                loadStories(json);
            } else {
                mRvThemeStory.showRecycler();
            }
        }
    }

    // 刷新handler
    @SuppressLint("HandlerLeak")
    public Handler mHandler = new Handler() {
        // Any message, whatever its what value, starts a reload once the list and adapter exist.
        // The delete callback sends message 1 through this handler.
        public void handleMessage(Message msg) {
            if (mStories != null && mAdapter != null) {
                onRefresh();
            }
        }
    };
}
