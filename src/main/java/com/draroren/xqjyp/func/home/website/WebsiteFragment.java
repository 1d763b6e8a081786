/*
 * Lists the websites of one category in a recycler view. onCreateView binds the view, and
 * initViews builds the adapter, shows a progress state and starts loadWebsites, whose reply
 * replaces the websites list. onMoreAsked calls loadMore, which sends the id of the last loaded
 * website with the request and appends the reply. websites holds the data; after each successful
 * reply items is rebuilt from it and the adapter is told to redraw. Callbacks check mRvWebsite for
 * null because unbinding clears it while a request may still be pending.
 */
package com.draroren.xqjyp.func.home.website;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.google.gson.Gson;
import com.draroren.xqjyp.R;
import com.draroren.xqjyp.api.ParentSessionApi;
import com.draroren.xqjyp.entity.Website;
import com.draroren.xqjyp.entity.WebsiteBean;
import com.draroren.xqjyp.fragment.BaseFragment;
import com.malinskiy.superrecyclerview.OnMoreListener;
import com.malinskiy.superrecyclerview.SuperRecyclerView;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.List;

import me.drakeet.multitype.Items;
import me.drakeet.multitype.MultiTypeAdapter;

import okhttp3.Call;

/**
 * Tells lint to accept the one-argument constructor.
 */
@SuppressLint("ValidFragment")
public class WebsiteFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener, OnMoreListener {

    @BindView(R.id.rv_website)
    SuperRecyclerView mRvWebsite;
    /**
     * Kept from ButterKnife.bind so onDestroyView can release the views.
     */
    Unbinder unbinder;
    /**
     * Category id sent with every list request; it stays null when the no-argument constructor is
     * used.
     */
    private String websiteId;
    private MultiTypeAdapter adapter;
    private Context context;
    private Items items;
    private Gson gson;
    private List<Website> websites = new ArrayList<>();
    /**
     * Id of the last website in websites at the latest loadMore call.
     */
    private String lastId;
    ParentSessionApi requester;

    public WebsiteFragment() {
    }


    public WebsiteFragment(String id) {
        websiteId = id;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_website_list, container, false);
        // Binding comes before initViews, which uses mRvWebsite.
        unbinder = ButterKnife.bind(this, view);
        initViews();
        return view;
    }

    private void initViews() {
        requester = new ParentSessionApi();
        context = getActivity();
        items = new Items();
        gson = new Gson();
        adapter = new MultiTypeAdapter();
        // Each Website item is drawn by a WebsiteViewProvider that holds the activity as the
        // context for image loads and detail screens.
        adapter.register(Website.class, new WebsiteViewProvider(getActivity()));
        setupRecyclerView(mRvWebsite, this, adapter);
        // The progress state stays until a loadWebsites reply or error calls showRecycler.
        mRvWebsite.showProgress();
        mRvWebsite.setOnMoreListener(this);

        loadWebsites();
    }


    /**
     * Views are released with the view, while the loaded lists stay on the fragment; a reply that
     * comes after that updates the lists alone.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
    }

    public void loadWebsites() {
        requester.getWebsiteList(websiteId, new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                // Even on failure, the progress state gives way to the list so the screen does not
                // stay loading.
                if (mRvWebsite != null) mRvWebsite.showRecycler();
            }

            @Override
            public void onResponse(String response, int id) {
                com.orhanobut.logger.Logger.d(response);
                try {
                    // Parse failures, and any exception while updating the adapter, fall into the
                    // catch below; the recycler is shown either way.
                    WebsiteBean bean = gson.fromJson(response, WebsiteBean.class);
                    if (bean.getStatus().equals("1")) {
                        // A successful reply replaces all data: 10 loaded items followed by a
                        // reply of 5 leave 5.
                        websites.clear();
                        websites.addAll(bean.getData());
                        com.orhanobut.logger.Logger.d(websites);
                        items.clear();
                        items.addAll(websites);
                        adapter.setItems(items);
                        adapter.notifyDataSetChanged();
                    } else {
                        com.orhanobut.logger.Logger.d("没有数据");
                    }
                } catch (Exception e) {
                    com.orhanobut.logger.Logger.e(e, "出错了");
                }
                if (mRvWebsite != null) mRvWebsite.showRecycler();
            }
        });
    }


    @Override
    public void onRefresh() {
        // A refresh reloads from the start, which drops whatever loadMore appended.
        loadWebsites();
    }

    @Override
    public void onMoreAsked(int overallItemsCount, int itemsBeforeMore, int maxLastVisiblePosition) {
        // Every branch of loadMore hides this more-progress indicator again.
        mRvWebsite.showMoreProgress();
        loadMore();
    }

    private void loadMore() {
        // With nothing loaded there is no last id to page from, so no request is sent.
        if (websites.size() != 0) {
            // With 10 websites loaded, lastId is the id at index 9; a reply of 4 is appended,
            // giving 14.
            lastId = websites.get(websites.size() - 1).getId();
            requester.getWebsiteList(websiteId, new StringCallback() {
                @Override
                public void onError(Call call, Exception e, int id) {
                    if (mRvWebsite != null) mRvWebsite.hideMoreProgress();
                    com.orhanobut.logger.Logger.e(e, "请求更多数据出错");
                }

                @Override
                public void onResponse(String response, int id) {
                    com.orhanobut.logger.Logger.d(response);
                    try {
                        WebsiteBean bean = gson.fromJson(response, WebsiteBean.class);
                        if (bean.getStatus().equals("1")) {
                            // Appends instead of replacing, then items is rebuilt from the whole
                            // websites list.
                            websites.addAll(bean.getData());
                            com.orhanobut.logger.Logger.d(websites);
                            items.clear();
                            items.addAll(websites);
                            adapter.setItems(items);
                            adapter.notifyDataSetChanged();
                        } else {
                            com.orhanobut.logger.Logger.d("没有更多数据");
                        }
                    } catch (Exception e) {
                        com.orhanobut.logger.Logger.e(e, "更多数据,Gson解析出错?");
                    }
                    if (mRvWebsite != null) mRvWebsite.hideMoreProgress();
                }
            }, lastId);
        } else {
            mRvWebsite.hideMoreProgress();
        }

    }
}
