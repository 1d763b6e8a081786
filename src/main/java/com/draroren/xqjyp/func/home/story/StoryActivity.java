/*
 * Builds the story tabs from the server's category list. LoadClassesTask fetches the categories
 * with the stored login, then fills titles and fragments in the same order, so index i of each
 * list belongs to the same tab. The tab strip is tied to the pager once, in onCreate. The pager
 * gets its adapter only after the lists are filled. If loading fails or returns no categories, a
 * toast is shown and the lists are left as they were.
 */
package com.draroren.xqjyp.func.home.story;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.u_2;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.draroren.xqjyp.R;
import com.draroren.xqjyp.activity.BaseFragmentActivity;
import com.draroren.xqjyp.activity.PeopleRatingActivity;
import com.draroren.xqjyp.api.ParentApi;
import com.draroren.xqjyp.prefs.AppPrefs;
import com.draroren.xqjyp.util.NetworkUtils;
import com.draroren.xqjyp.widget.HorizontalScrollTabView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The story hub ("故事汇"): one tab per story category, each a StoryListFragment. The header
 * button opens the parents' story rating list.
 */
public class StoryActivity extends BaseFragmentActivity {
    private ParentApi api;
    private HorizontalScrollTabView scrollTabView;
    private ViewPager viewPager;
    /**
     * Parallel to fragments: both lists are cleared and refilled together and read at the same
     * position.
     */
    private List<String> titles = new ArrayList<>();
    private List<StoryListFragment> fragments = new ArrayList<>();
    private TabPagerAdapter pagerAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_story);
        api = new ParentApi(getLanguage());

        String title = getIntent().getStringExtra("title");
        setHeaderTitle(title == null ? "" : title);
        setHeaderLeft("");
        TextView rateButton = setHeaderRightText(R.string.story_rate);
        rateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(StoryActivity.this, PeopleRatingActivity.class));
            }
        });

        scrollTabView = (HorizontalScrollTabView) findViewById(R.id.scroll_tab_view);
        viewPager = (ViewPager) findViewById(R.id.view_pager);
        scrollTabView.setViewPager(viewPager);
        scrollTabView.setAnim(true);

        new LoadClassesTask().execute();
    }

    class LoadClassesTask extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {
            // A network type of 0 leads to the connection-error toast. Cancelling here means
            // onPostExecute is not called for this task.
            if (NetworkUtils.getNetworkType(StoryActivity.this) == 0) {
                showToast(R.string.network_connection_error);
                cancel(true);
            }
        }

        @Override
        protected String doInBackground(String... params) {
            // Runs off the main thread, so the blocking request is allowed here. The stored login
            // id and password default to empty strings when absent.
            return api.getStoryClassList(AppPrefs.loginPrefs.getString("parentsid", ""),
                    AppPrefs.loginPrefs.getString("parentspwd", ""));
        }

        @Override
        protected void onPostExecute(String result) {
            // A null result is treated as a failed request.
            if (result == null) {
                showToast(R.string.net_error);
                return;
            }
            try {
                JSONArray data = new JSONObject(result).optJSONArray("data");
                if (data == null || data.length() == 0) {
                    showToast("暂无分类内容");
                    return;
                }
                // Clearing happens only after the data is known to be non-empty, so earlier tabs
                // stay when a reload returns nothing.
                titles.clear();
                fragments.clear();
                for (int i = 0; i < data.length(); i++) {
                    JSONObject cate = data.getJSONObject(i);
                    titles.add(cate.optString("class_name"));
                    fragments.add(new StoryListFragment(cate.optInt("id"), cate.optString("class_name")));
                }
                pagerAdapter = new TabPagerAdapter(getSupportFragmentManager());
                // The tab count and titles are set before the adapter, so the strip and the pager
                // agree on the number of pages; for example, three categories give three tabs and
                // a getCount of 3.
                scrollTabView.setTabNum(titles.size());
                scrollTabView.setAllTitle(titles);
                viewPager.setAdapter(pagerAdapter);
                pagerAdapter.notifyDataSetChanged();
            } catch (JSONException e) {
                showToast(R.string.net_error);
            }
        }
    }

    public class TabPagerAdapter extends u_2 {
        public TabPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Returns, for each position, the same fragment instance made in onPostExecute rather
            // than creating a new one.
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles.get(position);
        }
    }
}
