/*
 * Shows one category's stories in a two-column grid, with pull-to-refresh and loading of further
 * pages on scroll. onRefresh empties the list and runs LoadStoriesTask for the first page, and the
 * scroll listener runs it for the next page when noMoreData is false and refreshLayout.b() is
 * false. Each task parses the JSON data array into ParentSchoolBean rows appended to stories,
 * which the adapter displays, and keeps the last row's id as the cursor for the next page. Tapping
 * a row opens StoryDetailActivity with that row's ids and this fragment's title.
 */
package com.draroren.xqjyp.func.home.story;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.draroren.xqjyp.R;
import com.draroren.xqjyp.adapter.ParentSchoolAdapter;
import com.draroren.xqjyp.api.ParentApi;
import com.draroren.xqjyp.entity.ParentSchoolBean;
import com.draroren.xqjyp.fragment.BaseFragment;
import com.draroren.xqjyp.prefs.AppPrefs;
import com.draroren.xqjyp.util.NetworkUtils;
import com.draroren.xqjyp.widget.EndlessScrollListener;
import com.draroren.xqjyp.widget.MySwipeRefreshLayout;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("ValidFragment")
public class StoryListFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener {
    private ParentApi api;
    private List<ParentSchoolBean> stories = new ArrayList();
    private ParentSchoolAdapter adapter;
    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private Context context;
    /**
     * Id of the last loaded story, sent as the cursor for the next page; left unchanged when the
     * list is empty after a load.
     */
    private int lastStoryId;
    /**
     * Set when a response has no data array and cleared by the next first-page load; while set,
     * scrolling loads nothing.
     */
    private boolean noMoreData = false;
    private EndlessScrollListener scrollListener;
    private MySwipeRefreshLayout refreshLayout;
    private int cateId;
    private String title;

    public StoryListFragment() {
    }

    /**
     * cateId and title are set only here; the no-argument constructor leaves cateId at 0 and title
     * null.
     */
    public StoryListFragment(int cateId, String title) {
        this.cateId = cateId;
        this.title = title;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = super.getActivity();
        api = new ParentApi(getLanguage());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.story_fg, container, false);
        initViews(view);
        // Starts the first load as soon as the views exist.
        onRefresh();
        return view;
    }


    private void initViews(View view) {
        recyclerView = (RecyclerView) view.findViewById(R.id.rv_story_list);
        // GridLayoutManager extends LinearLayoutManager, so the field and the scroll listener work
        // with this two-column grid.
        recyclerView.setLayoutManager(layoutManager = new GridLayoutManager(context, 2));
        refreshLayout = (MySwipeRefreshLayout) view.findViewById(R.id.swipe_container);
        refreshLayout.setColorSchemeResources(R.color.orange, R.color.green, R.color.blue);
        scrollListener = new EndlessScrollListener(layoutManager) {
            @Override
            public void onLoadMore() {
                if (!noMoreData && !refreshLayout.b())
                    new LoadStoriesTask(2).execute();
            }
        };
        adapter = new ParentSchoolAdapter(context, stories);
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(new ParentSchoolAdapter.ParentSchoolItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                Intent intent = new Intent(context, StoryDetailActivity.class);
                intent.putExtra("storyId", stories.get(position).id);
                intent.putExtra("cateId", stories.get(position).cateId);
                intent.putExtra("title", title);
                startActivity(intent);
            }
        });

        refreshLayout.setOnRefreshListener(this);

        recyclerView.setOnScrollListener(scrollListener);

    }


    @Override
    public void onRefresh() {
        // Called before initViews has run, adapter and scrollListener are still null, so it
        // returns without loading.
        if (stories == null || adapter == null || scrollListener == null) {
            return;
        }
        // Emptied first so the first page replaces the rows instead of extending them.
        stories.clear();
        adapter.notifyDataSetChanged();
        scrollListener.reset(0, true);
        refreshLayout.setRefreshing(true);
        new LoadStoriesTask(1).execute();

    }


    // Type 1 loads the first page, type 2 loads the page after the last loaded story
    public class LoadStoriesTask extends AsyncTask<String, String, String> {

        private int pageType;

        public LoadStoriesTask(int pageType) {
            this.pageType = pageType;
        }

        @Override
        protected void onPreExecute() {
            // Type 0 means no network: the task is cancelled, so onPostExecute will not run and
            // the spinner is stopped here.
            if (NetworkUtils.getNetworkType(context) == 0) {
                showToastRes(R.string.network_connection_error);
                refreshLayout.setRefreshing(false);
                cancel(true);
            }
        }

        @Override
        protected String doInBackground(String... parms) {
            String response = null;

            if (pageType == 1) {
                // A first-page load turns paging back on.
                noMoreData = false;

                response = api.getStoryList(AppPrefs.loginPrefs.getString("parentsid", ""), AppPrefs.loginPrefs.getString("parentspwd", ""), cateId + "");

            } else if (pageType == 2) {
                response = api.loadMoreStories(AppPrefs.loginPrefs.getString("parentsid", ""), AppPrefs.loginPrefs.getString("parentspwd", ""), cateId + "", lastStoryId + "");
            }

            return response;
        }

        @Override
        protected void onPostExecute(String result) {
            refreshLayout.setRefreshing(false);

            // A null result, as with a pageType other than 1 or 2, only shows the network error
            // toast.
            if (result == null) {
                showToastRes(R.string.network_connection_error);

            } else {
                try {

                    JSONObject object = new JSONObject(result);
                    JSONArray listStory = object.optJSONArray("data");
                    if (listStory != null) {
                        for (int i = 0; i < listStory.length(); i++) {
                            ParentSchoolBean story = new ParentSchoolBean();
                            story.id = listStory.getJSONObject(i).optInt("id");
                            story.cateId = listStory.getJSONObject(i).optInt("class_id");
                            story.videoTitle = listStory.getJSONObject(i).optString("title");
                            // An empty pic_path gives an empty URL instead of the bare prefix;
                            // video_path is prefixed even when empty.
                            if (!TextUtils.isEmpty(listStory.getJSONObject(i).optString("pic_path"))) {
                                story.videoPicUrl = "http://media.example" +
                                        listStory.getJSONObject(i).optString("pic_path");
                            } else {
                                story.videoPicUrl = "";
                            }
                            story.videoContent = listStory.getJSONObject(i).optString("content");
                            story.videoUrl = "http://media.example" + listStory.getJSONObject(i).optString("video_path");
                            story.clicks = listStory.getJSONObject(i).optInt("clicks");
                            stories.add(story);
                        }
                        // Example: a page with ids 10, 11 and 12 sets lastStoryId to 12, which the
                        // next type-2 load sends as "12".
                        if (stories.size() != 0)
                            lastStoryId = stories.get(stories.size() - 1).id;
                        adapter.notifyDataSetChanged();

                    } else {
                        // Only a missing data array ends paging; an empty array adds nothing and
                        // leaves paging on.
                        noMoreData = true;
                    }

                } catch (JSONException e) {
                    // Rows added before a parse error stay in the list and are shown by the notify
                    // below.
                    e.printStackTrace();
                }

                adapter.notifyDataSetChanged();
            }
        }
    }
}
