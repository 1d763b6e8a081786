/*
 * Hosts a two-page ViewPager whose pages are a BabyStoryFragment and a ClassStoryFragment.
 * onCreate inflates the layout, builds the fragment list, attaches the inner adapter and then sets
 * up the header back control. The adapter has no list of its own and reads the outer fragments
 * field, so that list must be filled before the adapter is attached.
 */
package com.draroren.xqjyp.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.u_2;
import android.support.v4.view.ViewPager;

import com.draroren.xqjyp.R;
import com.draroren.xqjyp.fragment.BabyStoryFragment;
import com.draroren.xqjyp.fragment.ClassStoryFragment;

import java.util.ArrayList;
import java.util.List;

public class BabyStoryActivity extends BaseFragmentActivity {
    private ViewPager viewPager;
    private StoryPagerAdapter pagerAdapter;
    /**
     * Page order is list order: index 0 is the BabyStoryFragment and index 1 is the
     * ClassStoryFragment.
     */
    private List<Fragment> fragments = new ArrayList<>();

    private Context context;
    private int currentPage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.baby_story);
        context = this;
        currentPage = 0;
        initViews();
        initHeader();
    }

    private void initViews() {
        viewPager = (ViewPager) findViewById(R.id.story_view_pager);
        BabyStoryFragment babyFragment = new BabyStoryFragment();
        ClassStoryFragment classFragment = new ClassStoryFragment();
        fragments.add(babyFragment);
        fragments.add(classFragment);
        // The adapter is built after both fragments are in the list because its page lookup
        // indexes that list directly.
        pagerAdapter = new StoryPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);
    }

    private void initHeader() {
        setHeaderLeft("");
    }

    public class StoryPagerAdapter extends u_2 {

        public StoryPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            // Fixed at 2 to match the two fragments added in initViews, so a new page needs a
            // change in both places.
            return 2;
        }

        // Returns the fragment shown on the given page
        @Override
        public Fragment a(int position) {
            return fragments.get(position);
        }

    }
}
