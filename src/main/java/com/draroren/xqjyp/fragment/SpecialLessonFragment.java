/*
 * Shows lesson categories as tabs over a pager, with one ParentSchoolFragment per category id. On
 * view creation it checks connectivity. With no network and no cached entry it shows the empty
 * image; otherwise it starts CategoryLoadTask. That task reads the cached response when offline,
 * or calls the API with the login values from AppPrefs when online. It writes the result back into
 * the CacheStore, parses the "data" array into categories and titles, and refreshes the tab view
 * and the adapter. The adapter holds the same list instance as the fragment, so refilling that
 * list in place is what lets notifyDataSetChanged show new pages.
 */
package com.draroren.xqjyp.fragment;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.u_2;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.orhanobut.logger.Logger;
import com.draroren.xqjyp.R;
import com.draroren.xqjyp.api.ParentApi;
import com.draroren.xqjyp.cache.CacheFactory;
import com.draroren.xqjyp.cache.CacheStore;
import com.draroren.xqjyp.prefs.AppPrefs;
import com.draroren.xqjyp.entity.QuestionCateBean;
import com.draroren.xqjyp.util.NetworkUtils;
import com.draroren.xqjyp.widget.HorizontalScrollTabView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SpecialLessonFragment extends BaseFragment {
    @BindView(R.id.iv_empty)
    ImageView mIvEmpty;
    @BindView(R.id.ll_parent_school_content)
    LinearLayout mLlParentSchoolContent;
    private ParentApi apiClient;

    private CacheStore cacheStore;
    private HorizontalScrollTabView tabView;

    private CategoryLoadTask loadTask;
    private List<String> categoryTitles = new ArrayList<>();
    private CategoryPagerAdapter pagerAdapter;
    private Map<String, Fragment> fragmentCache = new HashMap<>();
    private ViewPager viewPager;
    Unbinder unbinder;

    private List<QuestionCateBean> categories = new ArrayList<>();
    /**
     * Key for the category response; every hasCache, loadCache, saveCache and updateCache call in
     * this class uses it.
     */
    private int cacheKey=7;

    private Context context11;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context11 = getActivity();
        apiClient = new ParentApi(getLanguage());

        // Created in onCreate so that setupViews can already ask hasCache when the view is built.
        cacheStore = CacheFactory.create(context11);
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.specail_lesson_fg,container,false);
        unbinder = ButterKnife.bind(this,view);
        setupViews(view);
        return view;
    }
    private void setupViews(View view) {
        tabView = (HorizontalScrollTabView) view.findViewById(R.id.scroll_view);
        viewPager = (ViewPager) view.findViewById(R.id.view_pager);
        tabView.setViewPager(viewPager);
        tabView.setAnim(true);
        // The adapter receives the categories list itself, so the clear and add calls in
        // onPostExecute change what it pages over.
        pagerAdapter = new CategoryPagerAdapter(getChildFragmentManager(), categories);
        viewPager.setAdapter(pagerAdapter);
        // 检测手机网络
        if (NetworkUtils.getNetworkState(context11) == 0) {
            Logger.d("网络未连接");
            showToastRes(R.string.network_connection_error);
            mLlParentSchoolContent.setVisibility(View.GONE);
            mIvEmpty.setVisibility(View.VISIBLE);
            // A network state of 0 is treated as offline, but a cached response still brings the
            // content back: the layout is shown again and the task loads from cache.
            if (cacheStore.hasCache(cacheKey)) {
                mLlParentSchoolContent.setVisibility(View.VISIBLE);
                mIvEmpty.setVisibility(View.GONE);
                loadCategories();
            }
        } else {
            mLlParentSchoolContent.setVisibility(View.VISIBLE);
            mIvEmpty.setVisibility(View.GONE);
            loadCategories();
        }

    }

    private void loadCategories() {
        // Cancelling the running task means only the newest load delivers results, since AsyncTask
        // skips onPostExecute for a cancelled task.
        if (loadTask != null) {
            loadTask.cancel(true);
            loadTask = null;
        }
        loadTask = new CategoryLoadTask();
        loadTask.execute();
    }

    class CategoryLoadTask extends AsyncTask<String, Void, String> {
        /**
         * Decided on the UI thread in onPreExecute, before doInBackground reads it.
         */
        boolean offline = false;

        @Override
        protected void onPreExecute() {

            if (NetworkUtils.getNetworkState(context11) == 0) {
                offline = true;
            } else {
                offline = false;
            }
        }

        @Override
        protected String doInBackground(String... params) {
            if (offline) {
                return cacheStore.loadCache(cacheKey);
            } else {
                // Missing login values are sent as empty strings.
                return apiClient.getVideoClassList(AppPrefs.loginPrefs.getString("parentsid", "")
                        , AppPrefs.loginPrefs.getString("parentspwd", ""));
            }
        }

        @Override
        protected void onPostExecute(String result) {
            // A null result only shows a toast, so the categories already on screen stay.
            if (result == null)
                showToastRes(R.string.network_connection_error);
            else {
                try {
                    // The raw response is stored before it is parsed, using update when an entry
                    // exists and save otherwise.
                    if (cacheStore.hasCache(cacheKey)) {
                        cacheStore.updateCache(cacheKey, result);
                    } else {
                        cacheStore.saveCache(cacheKey, result);
                    }
                    JSONObject object = new JSONObject(result);
                    JSONArray jsonArray = object.optJSONArray("data");
                    // A missing or non-array "data" ends here and leaves the previous tabs and
                    // pages in place.
                    if (jsonArray == null) {
                        showToast("暂无分类内容");
                        return;
                    }
                    // Both lists are cleared and filled together so they stay index-aligned, and
                    // tab i always names categories.get(i).
                    categoryTitles.clear();
                    categories.clear();
                    for (int i = 0; i < jsonArray.length(); i++) {
                        QuestionCateBean questionCateBean = new QuestionCateBean();
                        // optInt gives 0 for a missing id and optString gives "" for a missing
                        // class_name. An element that is not an object makes getJSONObject throw,
                        // so the catch ends parsing with only the earlier entries added and the
                        // tabs not updated.
                        questionCateBean.setId(jsonArray.getJSONObject(i).optInt("id"));
                        questionCateBean.setClassInfo(jsonArray.getJSONObject(i).optString("class_name"));
                        categoryTitles.add(questionCateBean.getClassInfo());
                        categories.add(questionCateBean);
                    }

                    tabView.setAllTitle(categoryTitles);
                    pagerAdapter.notifyDataSetChanged();
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }



    }
    /**
     * Pages follow the shared list. getItem builds a fresh ParentSchoolFragment for the category
     * at that position, and getCount is 0 while the list is empty.
     */
    public class CategoryPagerAdapter extends u_2 {
        private List<QuestionCateBean> categories;

        public CategoryPagerAdapter(FragmentManager fm, List<QuestionCateBean> categories) {
            super(fm);
            this.categories = categories;
        }

        @Override
        public Fragment getItem(int position) {
          return new ParentSchoolFragment(categories.get(position).getId());
        }

        @Override
        public int getCount() {
            return categories != null ? categories.size() : 0;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return categories != null ? categories.get(position).getClassInfo() : null;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears the bound views after the view is gone. A second call would throw from the
        // binding's unbind.
        unbinder.unbind();
    }
}
