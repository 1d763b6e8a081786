/*
 * Lists one parent's recorded stories in pages. A refresh fetches the first page; scrolling near
 * the end fetches the next page, keyed by the id of the last row received. Both requests share
 * RecordCallback, whose refresh flag decides two things: whether the list is rebuilt from the
 * header row or appended to, and which spinner to stop. The StoryUser built in onCreate becomes
 * the first item again on each refresh response.
 */
package com.draroren.xqjyp.func.home.story;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;

import com.draroren.xqjyp.R;
import com.draroren.xqjyp.activity.BaseActivity;
import com.draroren.xqjyp.api.ParentSessionApi;
import com.draroren.xqjyp.entity.StoryUser;
import com.draroren.xqjyp.entity.StoryUserStoryListDetail;
import com.malinskiy.superrecyclerview.OnMoreListener;
import com.malinskiy.superrecyclerview.SuperRecyclerView;
import com.zhy.http.okhttp.callback.StringCallback;

import me.drakeet.multitype.Items;
import me.drakeet.multitype.MultiTypeAdapter;
import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The stories one parent has recorded (reached from the story rating list): the parent's avatar
 * and name on top, then one row per recording; a row plays it in StoryPlayerActivity.
 */
public class RatingRecordActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener {
    private SuperRecyclerView recordList;
    private ParentSessionApi api;
    private MultiTypeAdapter adapter;
    /**
     * Shared with the adapter through setItems, so changes here appear after notifyDataSetChanged.
     * It mixes one StoryUser header with StoryUserStoryListDetail rows.
     */
    private Items items = new Items();
    private StoryUser storyUser;
    private String otherId;
    /**
     * Id of the last row loaded, which serves as the cursor for the next page. It stays null until
     * a page with rows arrives.
     */
    private String lastId;
    /**
     * Set once a page comes back empty or without data. It stops further load-more requests until
     * the next refresh.
     */
    private boolean noMoreData = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rate_record);
        api = new ParentSessionApi();
        otherId = getIntent().getStringExtra("otherId");
        String avatar = getIntent().getStringExtra("avatar");
        String back = getIntent().getStringExtra("back");
        setHeaderLeft(back == null ? "" : back);
        setHeaderTitle(R.string.parent_detail);

        storyUser = new StoryUser();
        storyUser.setUserName(getIntent().getStringExtra("parentName"));
        storyUser.setUserAvatar(avatar);

        recordList = (SuperRecyclerView) findViewById(R.id.rv_rate_record);
        adapter = new MultiTypeAdapter();
        adapter.register(StoryUser.class, new StoryUserViewProvider());
        adapter.register(StoryUserStoryListDetail.class, new StoryUserStoryListDetailViewProvider(avatar));
        adapter.setItems(items);
        initRecyclerView(recordList, this, adapter);
        recordList.setupMoreListener(new OnMoreListener() {
            @Override
            public void onMoreAsked(int overallItemsCount, int itemsBeforeMore, int maxLastVisiblePosition) {
                // With no cursor yet or nothing left to load, only the footer spinner is stopped,
                // so the list does not wait forever.
                if (noMoreData || lastId == null) {
                    recordList.hideMoreProgress();
                } else {
                    api.getThisParentStoryListMore(otherId, lastId, new RecordCallback(false));
                }
            }
        }, 10);
        recordList.showProgress();
        onRefresh();
    }

    @Override
    public void onRefresh() {
        api.getThisParentStoryList(otherId, new RecordCallback(true));
    }

    private class RecordCallback extends StringCallback {
        private boolean refresh;

        RecordCallback(boolean refresh) {
            this.refresh = refresh;
        }

        @Override
        public void onError(Call call, Exception e, int id) {
            showToast(R.string.net_error);
            // An error changes no paging state, so the next refresh or scroll simply asks for the
            // same page again.
            if (refresh) recordList.showRecycler(); else recordList.hideMoreProgress();
        }

        @Override
        public void onResponse(String response, int id) {
            // A refresh resets the list to its header row and clears paging state before parsing,
            // so a malformed first page leaves just the header.
            if (refresh) {
                items.clear();
                items.add(storyUser);
                noMoreData = false;
                lastId = null;
            }
            try {
                JSONArray data = new JSONObject(response).optJSONArray("data");
                if (data == null || data.length() == 0) {
                    noMoreData = true;
                } else {
                    for (int i = 0; i < data.length(); i++) {
                        JSONObject x = data.getJSONObject(i);
                        StoryUserStoryListDetail detail = new StoryUserStoryListDetail();
                        detail.setTitle(x.optString("title"));
                        // seconds from the server, milliseconds for the row
                        detail.setAddtime(x.optLong("addtime") * 1000L);
                        detail.setVideo_path(x.optString("video_path"));
                        detail.setContent(x.optString("content"));
                        items.add(detail);
                        // Overwritten for every row, so after the loop it holds the id of the
                        // page's last row.
                        lastId = x.optString("id");
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            adapter.notifyDataSetChanged();
            if (refresh) recordList.showRecycler(); else recordList.hideMoreProgress();
        }
    }
}
