// Stand-in for the indicator library (com.shizhefei.view.indicator.IndicatorViewPager): joins a tab
// indicator (FixedIndicatorView) and a ViewPager of fragments, keeping the selected tab and page in step.
package com.shizhefei.view.indicator;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.u_2;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

public class IndicatorViewPager {
    public static abstract class IndicatorFragmentPagerAdapter {
        private final u_2 pagerAdapter;

        public IndicatorFragmentPagerAdapter(FragmentManager fragmentManager) {
            pagerAdapter = new u_2(fragmentManager) {
                @Override
                public Fragment getItem(int position) {
                    return getFragmentForPage(position);
                }

                @Override
                public int getCount() {
                    return IndicatorFragmentPagerAdapter.this.getCount();
                }
            };
        }

        public abstract int getCount();

        public abstract Fragment getFragmentForPage(int position);

        public abstract View getViewForTab(int position, View convertView, ViewGroup container);
    }

    private final FixedIndicatorView indicator;
    final ViewPager viewPager;

    public IndicatorViewPager(b indicator, final ViewPager viewPager) {
        this.indicator = (FixedIndicatorView) indicator;
        this.viewPager = viewPager;
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                IndicatorViewPager.this.indicator.scrolled(position, positionOffset);
            }

            @Override
            public void onPageSelected(int position) {
                IndicatorViewPager.this.indicator.select(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    public void setAdapter(IndicatorFragmentPagerAdapter adapter) {
        indicator.removeAllViews();
        for (int i = 0; i < adapter.getCount(); i++) {
            final int page = i;
            indicator.addTab(adapter.getViewForTab(i, null, indicator), () -> viewPager.setCurrentItem(page));
        }
        viewPager.setAdapter(adapter.pagerAdapter);
        indicator.select(viewPager.getCurrentItem());
    }
}
