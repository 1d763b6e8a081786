/*
 * Shows a screen of tabbed website categories. onCreate binds the views, sets the header from the
 * "title" intent extra, links the scroll tab strip to the ViewPager, then requests the category
 * list once. On a reply with status "1", each category becomes a title and a WebsiteFragment built
 * with the category id, kept in two parallel lists in reply order. The inner adapter then gives
 * the ViewPager those fragments as pages and the category names as page titles. Any other status,
 * a failed request or no network ends in a toast and no tabs.
 */
package com.draroren.xqjyp.func.home.website;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.u_2;
import android.support.v4.view.ViewPager;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.gson.Gson;
import com.draroren.xqjyp.R;
import com.draroren.xqjyp.activity.BaseFragmentActivity;
import com.draroren.xqjyp.api.ParentSessionApi;
import com.draroren.xqjyp.entity.WebsiteTypeBean;
import com.draroren.xqjyp.util.NetworkUtils;
import com.draroren.xqjyp.widget.HorizontalScrollTabView;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

public class WebsiteActivity extends BaseFragmentActivity {
    @BindView(R.id.tv_back)
    TextView mTvBack;
    @BindView(R.id.tv_right)
    TextView mTvRight;
    @BindView(R.id.tv_title)
    TextView mTvTitle;
    @BindView(R.id.header_content_tab)
    LinearLayout mHeaderContentTab;
    @BindView(R.id.scroll_tab_view)
    HorizontalScrollTabView mScrollTabView;
    @BindView(R.id.view_pager)
    ViewPager mViewPager;
    @BindView(R.id.layout_containor)
    LinearLayout mLayoutContainor;

    private ParentSessionApi requester;
    private Gson gson;
    private Context context;
    /**
     * Tab labels, one per category in reply order; index i matches index i of fragments and of the
     * adapter's list.
     */
    private List<String> titles = new ArrayList<>();
    private TabPagerAdapter pagerAdapter;
    /**
     * Pages served by TabPagerAdapter.getItem. Both lists start empty because loadWebsiteTypes
     * runs only once, from onCreate.
     */
    private List<WebsiteFragment> fragments = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_website);
        // Must follow setContentView so the annotated fields can be found in the inflated layout.
        ButterKnife.bind(this);
        context = this;
        requester = new ParentSessionApi();
        gson = new Gson();
        // initTabs links the tab strip to the pager before any reply can set the adapter.
        initTabs();
        loadWebsiteTypes();
    }

    private void initTabs() {
        String title = getIntent().getStringExtra("title");
        setHeaderTitle(title);
        setHeaderLeft("");

        mScrollTabView.setViewPager(mViewPager);
        mScrollTabView.setAnim(true);
    }

    private void loadWebsiteTypes() {
        // When the network type is 0, no request is sent and only the network-error toast appears.
        if (NetworkUtils.getNetworkType(context) == 0) {
            com.orhanobut.logger.Logger.d("chucuo ");
            showToast(R.string.net_error);
        } else {
            requester.getTypeList(new StringCallback() {

                @Override
                public void onError(Call call, Exception e, int id) {
                    com.orhanobut.logger.Logger.e(e, "chucuo ");
                    showToast(R.string.net_error);
                }

                @Override
                public void onResponse(String response, int id) {
                    // Only a reply whose status is "1" builds tabs; any other status shows a
                    // toast.
                    WebsiteTypeBean typeBean = gson.fromJson(response, WebsiteTypeBean.class);
                    if (typeBean.getStatus().equals("1")) {
                        List<WebsiteTypeBean.TypeBean> types = typeBean.getData();
                        for (WebsiteTypeBean.TypeBean type :
                                types) {
                            titles.add(type.getClass_name());
                            WebsiteFragment fragment = new WebsiteFragment(type.getId());
                            fragments.add(fragment);
                        }
                        // The adapter keeps the reply's list for counts and titles but takes its
                        // pages from fragments; both came from the same loop, so positions line
                        // up. For example, three categories give three titles, three fragments and
                        // a getCount of 3.
                        pagerAdapter = new TabPagerAdapter(getSupportFragmentManager(), types);
                        // The tab strip gets the tab count before it gets the titles.
                        mScrollTabView.setTabNum(titles.size());
                        mScrollTabView.setAllTitle(titles);
                        mViewPager.setAdapter(pagerAdapter);
                        pagerAdapter.notifyDataSetChanged();
                    } else {
                        showToast("暂无分类内容");
                    }
                }
            });
        }
    }

    public class TabPagerAdapter extends u_2 {
        private List<WebsiteTypeBean.TypeBean> types;

        public TabPagerAdapter(FragmentManager fm, List<WebsiteTypeBean.TypeBean> entities) {
            super(fm);
            this.types = entities;
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            // Without a list the pager has no pages.
            return types != null ? types.size() : 0;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Falls back to blank text when no list was given.
            return types != null ? types.get(position).getClass_name() : "  ";
        }
    }
}
