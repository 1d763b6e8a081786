/*
 * Lists the parent-school videos of one category in pages from ParentApi, with a cache used for
 * the first page. A refresh (type 1) fetches the first page online, stores it in the cache under
 * moduleId and the category, and replaces the list. Scrolling (type 2) appends the page after
 * lastVideoId. When offline, a refresh reads the cached page instead, a scroll yields null, and
 * paging stops. Tapping a video opens ParentSchoolDetailActivity with that video's fields and
 * starts a RecordViewTask that sends the video id to getVideoData.
 */
package com.draroren.xqjyp.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.draroren.xqjyp.R;
import com.draroren.xqjyp.activity.ParentSchoolDetailActivity;
import com.draroren.xqjyp.adapter.ParentSchoolAdapter2;
import com.draroren.xqjyp.api.ParentApi;
import com.draroren.xqjyp.cache.CacheFactory;
import com.draroren.xqjyp.cache.CacheStore;
import com.draroren.xqjyp.entity.ParentSchoolBean;
import com.draroren.xqjyp.prefs.AppPrefs;
import com.draroren.xqjyp.util.NetworkUtils;
import com.malinskiy.superrecyclerview.OnMoreListener;
import com.malinskiy.superrecyclerview.SuperRecyclerView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("ValidFragment")
public class ParentSchoolFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener {
    private Context context;
    private ParentApi apiClient;
    private SuperRecyclerView recyclerView;
    private ParentSchoolAdapter2 adapter;
    private List<ParentSchoolBean> videos;
    private LinearLayoutManager layoutManager;
    /**
     * Id of the last video in the list, sent to the server as the cursor for type 2 loads.
     */
    private int lastVideoId;
    private boolean noMoreData = false;
    private CacheStore cache;
    /**
     * First part of the cache key; the second part is cateId as a string, so each category has its
     * own cached entry.
     */
    private int moduleId = 8;
    private int cateId;

    public ParentSchoolFragment(int cateId) {
        // The list is created here so it already exists when initViews hands it to the adapter,
        // which keeps the same reference.
        videos = new ArrayList<ParentSchoolBean>();
        this.cateId = cateId;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getActivity();
        apiClient = new ParentApi(getLanguage());
        cache = CacheFactory.getCacheStore(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.parent_school_detail_fg, container, false);
        initViews(v);
        //第一次进入先刷新界面
        onRefresh();
        return v;
    }

    private void initViews(final View view) {
        recyclerView = (SuperRecyclerView) view.findViewById(R.id.rv_school);
        layoutManager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setRefreshListener(this);
        recyclerView.setupMoreListener(new OnMoreListener() {
            @Override
            public void onMoreAsked(int numberOfItems, int numberBeforeMore, int currentItemPos) {
                if (!noMoreData) {
                    // Type 2 is the load-more request; once noMoreData is set, only the progress
                    // spinner is hidden.
                    new VideoLoadTask(2).execute();
                } else {
                    recyclerView.hideMoreProgress();
                }
            }
        }, 10);
        adapter = new ParentSchoolAdapter2(context, videos);
        adapter.setOnItemClickListener(new ParentSchoolAdapter2.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                Intent intent = new Intent(context, ParentSchoolDetailActivity.class);
                intent.putExtra("url", videos.get(position).videoUrl);
                intent.putExtra("content", videos.get(position).videoContent);
                intent.putExtra("title", videos.get(position).videoTitle);
                intent.putExtra("id", videos.get(position).id);
                intent.putExtra("cateId", cateId);
                startActivity(intent);
                //点击的时候
                new RecordViewTask(videos.get(position).id).execute();
            }
        });
    }


    @Override
    public void onRefresh() {
        // Unlike a cleared-list refresh, old rows stay until new data arrives, so an offline or
        // failed refresh keeps what is shown.
        if (videos != null && adapter != null) {
            new VideoLoadTask(1).execute();
        }
    }

    class RecordViewTask extends AsyncTask<String, Void, String> {
        private int videoId;

        public RecordViewTask(int videoId) {
            this.videoId = videoId;
        }

        @Override
        protected String doInBackground(String... params) {
            return requestRecordView();
        }

        protected String requestRecordView(String... params) {
            String result = apiClient.getVideoData(AppPrefs.loginPrefs.getString("parentsid", ""), AppPrefs.loginPrefs.getString("parentspwd", ""), videoId + "");
            return result;
        }
    }

    public class VideoLoadTask extends AsyncTask<String, Void, String> {
        private int type;
        /**
         * Decided on the UI thread in onPreExecute and then read by doInBackground on the worker
         * thread.
         */
        boolean isOffline = false;

        public VideoLoadTask(int type) {
            this.type = type;
        }

        @Override
        protected void onPreExecute() {
            if (NetworkUtils.getNetworkType(context) == 0) {
                isOffline = true;
            } else {
                isOffline = false;
            }
        }

        @Override
        protected String doInBackground(String... params) {
            String result = null;
            // Offline, noMoreData becomes true so scrolling stops asking. A refresh returns the
            // cached text for this category, and a load-more returns null, which triggers the
            // error toast.
            if (isOffline) {
                noMoreData = true;
                result = type == 1 ? cache.read(moduleId, cateId + "") : null;
            } else if (type == 1) {
                // An online refresh lets paging resume after an earlier empty page.
                noMoreData = false;
                result = apiClient.getVideoDataList(AppPrefs.loginPrefs.getString("parentsid", ""),
                        AppPrefs.loginPrefs.getString("parentspwd", ""), cateId + "");
            } else {
                result = apiClient.loadMoreVideoData(AppPrefs.loginPrefs.getString("parentsid", ""),
                        AppPrefs.loginPrefs.getString("parentspwd", ""), cateId + "", lastVideoId + "");
            }
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            // Null comes from a failed request, an absent cache entry, or an offline load-more.
            if (result == null) {
                if (recyclerView.getAdapter() == null)
                    recyclerView.setAdapter(adapter);
                showToastRes(R.string.network_connection_error);
            } else {
                try {
                    // Only first-page responses are cached, either by update or by insert. An
                    // offline refresh writes the text it just read back into the same entry.
                    if (type == 1) {
                        //刷新视频内容 需要缓存
                        if (cache.exists(moduleId, cateId + "")) {
                            cache.update(moduleId, cateId + "", result);
                        } else {
                            cache.insert(moduleId, cateId + "", result);
                        }
                    }


                    JSONObject jObj = new JSONObject(result);
                    JSONArray array = jObj.optJSONArray("data");
                    // A non-empty page replaces the list on a refresh (type 1) and is appended on
                    // a load-more (type 2). An empty page sets noMoreData and leaves the list
                    // unchanged.
                    if (array != null && array.length() != 0) {
                        if (type == 1) {
                            videos.clear();
                        }
                        for (int i = 0; i < array.length(); i++) {
                            ParentSchoolBean bean = new ParentSchoolBean();
                            bean.id = array.getJSONObject(i).optInt("id");
                            bean.cateId = array.getJSONObject(i).optInt("class_id");
                            bean.videoTitle = array.getJSONObject(i).optString("title");
                            
                            // The picture URL gets the media host prefix only when pic_path is
                            // non-empty, otherwise it is "". The video URL below is always
                            // prefixed.
                            if (!TextUtils.isEmpty(array.getJSONObject(i).optString("pic_path"))) {
                                bean.videoPicUrl = "http://media.example" + array.getJSONObject(i).optString("pic_path");
                            } else {
                                bean.videoPicUrl = "";
                            }
                            
                            bean.videoContent = array.getJSONObject(i).optString("content");
                            bean.videoUrl = "http://media.example" + array.getJSONObject(i).optString("video_path");
                            bean.clicks = array.getJSONObject(i).optInt("clicks");
                            videos.add(bean);
                        }
                    } else {
                        noMoreData = true;
                        if (recyclerView.getAdapter() == null)
                            recyclerView.setAdapter(adapter);
                    }
                    // The cursor follows the last row: a page ending with id 17 makes the next
                    // load-more ask for videos after 17.
                    if (videos.size() != 0) {
                        lastVideoId = videos.get(videos.size() - 1).id;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                adapter.notifyDataSetChanged();
                if (recyclerView.getAdapter() == null)
                    recyclerView.setAdapter(adapter);
            }
        }
    }

}
