/*
 * Shows question categories as swipeable pages under a scrolling tab strip. onCreate binds the
 * views, reads the login credentials from preferences and creates the API. initViews then links
 * the tab strip to the pager, and only after that does loadQuestionClasses request the category
 * list. The response callback parses the JSON, builds one QuestionNewFragment per category and
 * fills classNames, fragments and classEntities in the same order. It then hands classEntities to
 * QuestionPagerAdapter, which counts and titles pages from that list but takes each page from the
 * outer fragments list, so the two lists must stay index-aligned.
 */
package com.draroren.xqjyp.activity;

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
import com.google.gson.JsonParseException;
import com.draroren.xqjyp.R;
import com.draroren.xqjyp.api.ParentApi;
import com.draroren.xqjyp.c.CacheFactory;
import com.draroren.xqjyp.c.CacheStore;
import com.draroren.xqjyp.entity.QuesNewClassBean;
import com.draroren.xqjyp.fragment.QuestionNewFragment;
import com.draroren.xqjyp.prefs.AppPrefs;
import com.draroren.xqjyp.util.NetworkUtils;
import com.draroren.xqjyp.widget.HorizontalScrollTabView;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

public class QuestionNewActivity extends BaseFragmentActivity {

    @BindView(R.id.header_content_tab)
    LinearLayout mHeaderContentTab;
    @BindView(R.id.scroll_tab_view)
    HorizontalScrollTabView mScrollTabView;
    @BindView(R.id.layout_containor)
    LinearLayout mLayoutContainor;
    @BindView(R.id.tv_right)
    TextView mTvRight;
    @BindView(R.id.tv_title)
    TextView mTvTitle;
    @BindView(R.id.view_pager)
    ViewPager mViewPager;
    private CacheStore sharedConfig;
    private List<String> classNames = new ArrayList<>();
    private List<QuesNewClassBean.QuesNewClassEntity> classEntities = new ArrayList<>();
    String parentsId;
    String parentsPwd;
    String childrenId;
    String nurseryId;
    private ParentApi questionApi;
    private Context context;
    private List<QuestionNewFragment> fragments;
    private QuestionPagerAdapter pagerAdapter;
    private int classType = 11;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_question_new);
        // ButterKnife.bind must run before initViews, which dereferences the bound title, tab view
        // and pager.
        ButterKnife.bind(this);

        parentsId = AppPrefs.loginPrefs.getString("parentsid", "");
        parentsPwd = AppPrefs.loginPrefs.getString("parentspwd", "");
        // The child id is stored as an int, and concatenating "" turns it into a string, e.g. a
        // missing value becomes "0".
        childrenId = AppPrefs.loginPrefs.getInt("childrenid", 0) + "";
        nurseryId = AppPrefs.loginPrefs.getString("nurseryid", "");
        questionApi = new ParentApi(getLanguage());
        context = this;
        sharedConfig = CacheFactory.getCacheDao(context);

        initViews();
        loadQuestionClasses();
    }

    private void loadQuestionClasses() {
        // A network type of 0 is handled as an error: a toast is shown, no request is made and the
        // pager gets no adapter.
        if (NetworkUtils.getNetworkType(context) == 0) {
            showToast(R.string.net_error);
            return;
        }
        questionApi.getQuestionNewClassList(parentsId, parentsPwd, new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                showToast(R.string.net_error);
            }

            @Override
            public void onResponse(String o, int i) {
                parseClasses(o, i);
            }

            // A JsonParseException becomes a null bean, so malformed JSON, a null body and a
            // missing data list all end in the same toast. An empty but non-null list skips the
            // toast and installs an adapter with zero pages.
            public void parseClasses(String response, int id) {
                QuesNewClassBean bean;
                try {
                    bean = new Gson().fromJson(response, QuesNewClassBean.class);
                } catch (JsonParseException e) {
                    bean = null;
                }
                List<QuesNewClassBean.QuesNewClassEntity> entities = bean != null ? bean.getData() : null;
                if (entities == null) {
                    showToast("暂无分类内容");
                } else {
                    fragments = new ArrayList<>();
                    // Names, fragments and entities are appended in server order, so index i in
                    // each list is the same category; the lists are appended to, not cleared.
                    for (QuesNewClassBean.QuesNewClassEntity entity : entities) {
                        classNames.add(entity.getQuestionClassName());
                        fragments.add(new QuestionNewFragment(entity.getQuestionClassId()));
                    }
                    mScrollTabView.setAllTitle(classNames);
                    classEntities.addAll(entities);

                    pagerAdapter = new QuestionPagerAdapter(getSupportFragmentManager(), classEntities);
                    mViewPager.setAdapter(pagerAdapter);
                    pagerAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    private void initViews() {

        setHeaderLeft("");

        String title = getIntent().getStringExtra("title");

        mTvTitle.setText(title);
        mScrollTabView.setViewPager(mViewPager);
        mScrollTabView.setAnim(true);
    }


    public class QuestionPagerAdapter extends u_2 {
        private List<QuesNewClassBean.QuesNewClassEntity> entities;

        /**
         * Keeps the caller's list itself rather than a copy, so getCount and getPageTitle see
         * later changes to classEntities.
         */
        public QuestionPagerAdapter(FragmentManager fm, List<QuesNewClassBean.QuesNewClassEntity> quesNewClassEntities) {
            super(fm);
            entities = quesNewClassEntities;
        }

        @Override
        public Fragment getItem(int position) {
            // Reads the outer fragments list built in the same loop as the entities; a position
            // past its end would throw.
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return entities != null ? entities.size() : 0;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return entities != null ? entities.get(position).getQuestionClassName() : null;
        }
    }

}
