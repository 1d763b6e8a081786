/*
 * Shows a paged list of health records. onResume and onRefresh fetch the first page, and the
 * list's load-more callback fetches the next page keyed by the id of the last record received.
 * Both paths share the items list and the adapter, and each records lastId from a non-empty
 * response. A first-page reply replaces the items, while a later page appends to them. The varargs
 * of loadHealths choose the path: no argument means refresh, and one argument is the paging key
 * sent to the API.
 */
package com.draroren.xqjyp.func.home.health;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.orhanobut.logger.Logger;
import com.google.gson.Gson;
import com.draroren.xqjyp.R;
import com.draroren.xqjyp.activity.BaseActivity;
import com.draroren.xqjyp.api.ParentApi;
import com.draroren.xqjyp.entity.HealthBean;
import com.draroren.xqjyp.entity.JsonGenericsSerializator;
import com.malinskiy.superrecyclerview.OnMoreListener;
import com.malinskiy.superrecyclerview.SuperRecyclerView;
import com.zhy.http.okhttp.callback.GenericsCallback;

import java.util.List;

import me.drakeet.multitype.Items;
import me.drakeet.multitype.MultiTypeAdapter;

import okhttp3.Call;

public class HealthActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener {
    @BindView(R.id.tv_title)
    TextView mTvTitle;
    @BindView(R.id.rv_health_list)
    SuperRecyclerView mRvHealthList;
    private ParentApi apiClient;
    /**
     * Id of the last record in the most recent non-empty response; it stays an empty string until
     * a page with records arrives, and the load-more listener sends it as the paging key.
     */
    private String lastId = "";
    private boolean isLoading = false;
    /**
     * Backing list shared by both response handlers and handed to the adapter; a refresh clears
     * it, while a later page appends to it.
     */
    private Items items;
    private MultiTypeAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_health);
        ButterKnife.bind(this);
        apiClient = new ParentApi(getCurrentLanguage());
        initView();
    }

    private void initView() {

        setHeaderLeft("");
        mTvTitle.setText(getIntent().getStringExtra("title"));
        // Scrolling near the end asks for more, and the listener always sends the current lastId,
        // so each request continues after the last record already shown.
        mRvHealthList.setupMoreListener(new OnMoreListener() {
            @Override
            public void onMoreAsked(int overallItemsCount, int itemsBeforeMore, int maxLastVisiblePosition) {
                loadHealths(lastId);
            }
        }, 10);
        adapter = new MultiTypeAdapter();
        items = new Items();
        adapter.a(HealthBean.Health.class, new HealthViewProvider(this));
        initRecyclerView(mRvHealthList, this, adapter);
        // The progress view stays until the first refresh reply or error calls showRecycler.
        mRvHealthList.showProgress();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to the screen, so the list is refetched from the first page each
        // time and lastId is taken again from that page.
        loadHealths();
    }

    private void loadHealths(String... minid) {
        try {
            if (minid.length == 0) { // 如果为零，请求刷新数据
                apiClient.getHealthData(new GenericsCallback<HealthBean>(new JsonGenericsSerializator()) {
                    @Override
                    public void onResponse(HealthBean response, int id) {
                        handleHealthList(response, id);
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        e.printStackTrace();
                        // Switch from the progress view back to the list even on failure so the
                        // screen is not left loading; any existing items stay shown.
                        mRvHealthList.showRecycler();
                    }

                    public void handleHealthList(HealthBean response, int id) {
                        Logger.json(new Gson().toJson(response));
                        mRvHealthList.showRecycler();
                        if (response != null && response.getData() != null) {
                            List<HealthBean.Health> healths = response.getData();
                            // Clear before adding so a refresh replaces earlier pages instead of
                            // duplicating them.
                            items.clear();
                            items.addAll(healths);
                            // An empty page leaves lastId unchanged, so load-more keeps asking
                            // after the previous last record.
                            if (!healths.isEmpty()) {
                                lastId = healths.get(healths.size() - 1).getId();
                            }
                            adapter.a(items);
                            adapter.notifyDataSetChanged();
                        }
                    }
                });
            } else {
                apiClient.getHealthData(new GenericsCallback<HealthBean>(new JsonGenericsSerializator()) {
                    @Override
                    public void onResponse(HealthBean response, int id) {
                        handleMoreHealthList(response, id);
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        Logger.e(e, "请求更多出错");
                        // Hide the load-more indicator on failure so it does not keep spinning;
                        // the items already shown are kept.
                        mRvHealthList.hideMoreProgress();
                    }

                    public void handleMoreHealthList(HealthBean response, int id) {
                        mRvHealthList.hideMoreProgress();
                        if (response != null && response.getData() != null) {
                            List<HealthBean.Health> healths = response.getData();
                            // Appends without clearing; for example, with 10 items shown, a page
                            // of 10 grows items to 20, and lastId becomes the id of the 20th.
                            items.addAll(healths);
                            if (!healths.isEmpty()) {
                                lastId = healths.get(healths.size() - 1).getId();
                            }
                            adapter.a(items);
                            adapter.notifyDataSetChanged();
                        }
                    }
                }, minid[0]);
            }
        } catch (Exception e1) {
            // Any exception thrown while issuing either request is printed and swallowed, leaving
            // the list as it was.
            e1.printStackTrace();
        }
    }

    @Override
    public void onRefresh() {
        // Pull-to-refresh takes the same first-page path as onResume.
        loadHealths();
    }
}
