// Stand-in for the indicator library: the obfuscated name of IndicatorViewPager. a(c.a_2) = setAdapter,
// a() = getCurrentItem; c.a_2 = IndicatorFragmentPagerAdapter with a() = getCount,
// a(int) = getFragmentForPage, a(int,View,ViewGroup) = getViewForTab.
package com.shizhefei.view.indicator;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

public class c extends IndicatorViewPager {
    public static abstract class a_2 extends IndicatorFragmentPagerAdapter {
        public a_2(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        public abstract int a();

        public abstract Fragment a(int position);

        public abstract View a(int position, View convertView, ViewGroup container);

        @Override
        public final int getCount() {
            return a();
        }

        @Override
        public final Fragment getFragmentForPage(int position) {
            return a(position);
        }

        @Override
        public final View getViewForTab(int position, View convertView, ViewGroup container) {
            return a(position, convertView, container);
        }
    }

    public c(b indicator, ViewPager viewPager) {
        super(indicator, viewPager);
    }

    public void a(a_2 adapter) {
        setAdapter(adapter);
    }

    public int a() {
        return viewPager.getCurrentItem();
    }
}
