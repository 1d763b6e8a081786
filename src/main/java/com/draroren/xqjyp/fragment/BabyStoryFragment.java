/*
 * Lists the stories for the child id stored in AppPrefs.loginPrefs in a pull-to-refresh list that
 * loads further pages on scroll, and lets a story be opened in BaseWebViewActivity or deleted.
 * onCreateView builds the views and listeners, then calls onRefresh, which clears the list and
 * runs LoadStoriesTask in refresh mode. Scrolling to the end runs the same task in load-more mode,
 * sending lastId from the previous page as the cursor. The noMoreData flag and the spinner's state
 * decide whether paging may start. The adapter's delete callback opens a dialog whose first entry
 * runs DeleteStoryTask for that position.
 */
package com.draroren.xqjyp.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.draroren.xqjyp.R;
import com.draroren.xqjyp.adapter.StoryAdapter;
import com.draroren.xqjyp.api.ParentApi2;
import com.draroren.xqjyp.entity.StoryBean;
import com.draroren.xqjyp.activity.BaseWebViewActivity;
import com.draroren.xqjyp.prefs.AppPrefs;
import com.draroren.xqjyp.util.NetworkUtils;
import com.draroren.xqjyp.widget.MySwipeRefreshLayout;
import com.draroren.xqjyp.widget.EndlessScrollListener;
import com.draroren.xqjyp.widget.dialog.DialogItemClickListener;
import com.draroren.xqjyp.widget.dialog.DialogPlus;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BabyStoryFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener {

    private StoryAdapter adapter;
    private MySwipeRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private EndlessScrollListener scrollListener;
    /**
     * Activity captured in onCreateView; it is the Context for the layout manager, adapter,
     * dialogs, intents and network checks.
     */
    private Context context3;
    /**
     * Handed to the adapter when it is built; onRefresh clears it, and DeleteStoryTask reads and
     * removes entries by position.
     */
    private ArrayList<StoryBean> stories = new ArrayList<StoryBean>();
    /**
     * Id of the last blog parsed in the latest non-empty page, sent by load-more requests. If that
     * blog has id 48, the next load-more passes 48.
     */
    private int lastId;
    /**
     * Set when a reply has no blogs, which stops onLoadMore from starting requests; cleared again
     * when a refresh request runs.
     */
    private boolean noMoreData = false;
    private ParentApi2 service;
    /**
     * Only the load-more task is kept, so onRefresh can cancel it before it appends a page to a
     * list that has just been cleared.
     */
    private LoadStoriesTask loadMoreTask;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.baby_story_fragment, container, false);
        context3 = getActivity();
        // The API client gets the device language code from getLanguage.
        service = new ParentApi2(this.getLanguage());
        // Order matters: initListeners registers on the adapter and refresh layout made by
        // initViews, and onRefresh calls scrollListener.reset, which needs the listener made in
        // initListeners.
        initViews(view);
        initListeners();
        onRefresh();
        return view;
    }

    private void initViews(View view) {
        recyclerView = (RecyclerView) view.findViewById(R.id.rv_baby);
        refreshLayout = (MySwipeRefreshLayout) view.findViewById(R.id.swipe_container);
        refreshLayout.setColorSchemeResources(R.color.orange, R.color.green, R.color.blue);
        layoutManager = new LinearLayoutManager(context3);
        recyclerView.setLayoutManager(layoutManager);

        adapter = new StoryAdapter(context3, stories, 0);
        recyclerView.setAdapter(adapter);
    }

    private void initListeners() {
        refreshLayout.setOnRefreshListener(this);
        scrollListener = new EndlessScrollListener(layoutManager) {
            @Override
            public void onLoadMore() {
                // No page is requested after the end was reached or while a refresh is still
                // running, so a refresh and a load-more never both append to the same list.
                if(!noMoreData && !refreshLayout.isRefreshing()){
                    loadMoreTask = new LoadStoriesTask(1);
                    loadMoreTask.execute();
                }
            }
        };
        recyclerView.setOnScrollListener(scrollListener);
        adapter.setOnItemClickListener(new StoryAdapter.OnItemClickListener() {
            @Override
            public void onItemLongClick(View view, int position) {

            }

            @Override
            public void onItemClick(View view, int position) {
                Intent intent = new Intent(context3, BaseWebViewActivity.class);
                // The URL and title come from the adapter's data list at the tapped position and
                // are passed as extras.
                intent.putExtra("url", adapter.getDataList().get(position).getUrl());
                intent.putExtra("title", adapter.getDataList().get(position).getTitle());
                startActivity(intent);
            }
        });

        adapter.setOnItemDeleteListener(new StoryAdapter.OnItemDeleteListener() {
            @Override
            public void onItemDelete(final int position, int storyId) {
                // Entry 0 is the delete string and entry 1 the cancel string; the click handler
                // below checks `which` against this order.
                final String[] deleteArray = {getResources().getString(R.string.delete), getResources().getString(R.string.cancel)};
                DialogPlus dialogPlus = DialogPlus.newDialog(context3)
                    .setAdapter(new ArrayAdapter(context3, R.layout.simple_list_item, deleteArray))
                    .setCancelable(true)
                    .setOnItemClickListener(new DialogItemClickListener() {
                        @Override
                        public void onItemClick(DialogPlus dialog, Object item, View view, int which) {
                            // Case 0 falls through to default, which only breaks, so every choice
                            // ends by dismissing the dialog and only choice 0 starts a delete.
                            switch (which) {
                                case 0:
                                    new DeleteStoryTask(position).execute();
                                default:
                                    break;
                            }
                            dialog.dismiss();
                        }
                    }).build();
                dialogPlus.show();
            }
        });
    }

    @Override
    public void onRefresh() {
        // cancel(false) lets a running request finish, but AsyncTask then skips onPostExecute, so
        // its page is never parsed into the cleared list.
        if (loadMoreTask != null) {
            loadMoreTask.cancel(false);
            loadMoreTask = null;
        }
        stories.clear();
        adapter.notifyDataSetChanged();
        scrollListener.reset(0, true);
        refreshLayout.setRefreshing(true);
        new LoadStoriesTask(0).execute();
    }

    // Load or load more blogs & 0 for refreshing , 1 for loading more
    private class LoadStoriesTask extends AsyncTask<String, Void, String> {

        private int taskType;

        public LoadStoriesTask(int type) {
            this.taskType = type;
        }

        @Override
        protected void onPreExecute() {
            // A network type of 0 is handled as no connection: a toast is shown and the spinner
            // stopped, because a refresh has just turned it on.
            if (NetworkUtils.getNetworkType(context3) == 0) {
                showToastRes(R.string.network_connection_error);
                refreshLayout.setRefreshing(false);
            }
        }

        protected String requestStories(String... params) {
            String result = null;
            switch (taskType) {
                case 0:
                    // The end-of-data flag is reset only on a refresh, so paging can resume after
                    // a previous refresh or load-more found no more blogs.
                    noMoreData = false;
                    result = service.storyList(AppPrefs.loginPrefs.getString("parentsid", ""),AppPrefs.loginPrefs.getString("parentspwd", ""),AppPrefs.loginPrefs.getInt("childrenid", 0));
                    break;
                case 1:
                    // Load-more sends lastId so the server can continue after the last blog
                    // already shown.
                    result = service.storyListLoadMore(AppPrefs.loginPrefs.getString("parentsid", ""),AppPrefs.loginPrefs.getString("parentspwd", ""),AppPrefs.loginPrefs.getInt("childrenid", 0), lastId);
                    break;
                default:
                    break;
            }
            return result;
        }

        protected void parseStories(String result)  {
            if (result != null) {
                try {
                    JSONObject json = new JSONObject(result);
                    // A missing data object returns early, but the return is inside the try, so
                    // the finally block still stops the spinner.
                    JSONObject data = json.optJSONObject("data");
                    if (data == null) {
                        return;
                    }
                    JSONArray jsonBlogs = data.optJSONArray("blogs");

                    // An absent or empty blogs array marks the end of data; lastId keeps its
                    // previous value.
                    if(jsonBlogs == null || jsonBlogs.length() == 0) {
                        noMoreData = true;
                        return;
                    }
                    List<StoryBean> addList = new ArrayList<StoryBean>();
                    // getJSONObject throws if an entry is not an object; the catch then keeps the
                    // stories already passed to adapter.addStory and leaves lastId unchanged.
                    for (int i=0; i<jsonBlogs.length(); i++)
                    {
                        StoryBean story = new StoryBean();
                        story.setId((jsonBlogs.getJSONObject(i)).optInt("id"));
                        story.setTitle((jsonBlogs.getJSONObject(i)).optString("theme"));
                        story.setPid((jsonBlogs.getJSONObject(i)).optInt("pid"));
                        story.setDate((jsonBlogs.getJSONObject(i)).optLong("date"));
                        // picurl is a path appended to a fixed host prefix to form the image
                        // address.
                        story.setImage("http://media.example" + (jsonBlogs.getJSONObject(i)).optString("picurl"));
                        story.setPublisher((jsonBlogs.getJSONObject(i)).optString("pname"));
                        story.setUrl((jsonBlogs.getJSONObject(i)).optString("url"));
                        addList.add(story);
                        adapter.addStory(story);
                    }
                    // addList holds at least one story here, because the empty case returned
                    // above, so indexing its last element is in range.
                    lastId = addList.get(addList.size()-1).getId();
                } catch (JSONException e) {
                    e.printStackTrace();
                } finally {
                    // The spinner is stopped whether parsing succeeded or threw.
                    refreshLayout.setRefreshing(false);
                }
            }
            // Reached only for a null reply; the paths through the try either return or fall into
            // the finally block first.
            refreshLayout.setRefreshing(false);
            super.onPostExecute(result);
        }

        @Override
        protected String doInBackground(String... params) {
            // Runs off the main thread; the reply string is passed to onPostExecute, which parses
            // it on the main thread.
            return requestStories(params);
        }

        @Override
        protected void onPostExecute(String result) {
            parseStories(result);
        }
    }

    class DeleteStoryTask extends AsyncTask<String, Void, String>{

        private int position;

        public DeleteStoryTask(int position) {
            this.position = position;
        }

        @Override
        protected void onPreExecute() {
            // When offline, cancelling here means AsyncTask never calls onPostExecute, so no
            // progress dialog is shown and none needs dismissing.
            if(NetworkUtils.getNetworkType(context3)==0) {
                showToastRes(R.string.network_connection_error);
                refreshLayout.setRefreshing(false);
                this.cancel(true);
            } else {
                showProgress(context3, R.string.committing);
            }
        }

        protected String requestDelete(String... params) {
            // position comes from the adapter's delete callback and indexes stories, so it must
            // still point at the same story when this runs in the background.
            String result = service.deleteStory(AppPrefs.loginPrefs.getString("parentsid", ""),AppPrefs.loginPrefs.getString("parentspwd", ""),AppPrefs.loginPrefs.getInt("childrenid", 0), stories.get(position).getId()
            );

            return result;
        }

        protected void handleDeleteResult(String result) {
            dismissProgress();
            if(result != null) {
                try {
                    JSONObject json = new JSONObject(result);
                    showToast(json.optString("info"));
                    // The row at position is removed once the reply parses as a JSON object; the
                    // info text is shown as returned and not checked.
                    adapter.notifyItemRemoved(position);
                    stories.remove(position);
                    adapter.notifyDataSetChanged();
                } catch(JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        protected String doInBackground(String... strings) {
            return requestDelete(strings);
        }

        @Override
        protected void onPostExecute(String result) {
            handleDeleteResult(result);
        }
    }
}
