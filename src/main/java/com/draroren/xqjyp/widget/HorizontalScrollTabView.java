/*
 * Holds one TextView per title in a horizontal LinearLayout inside the scroll view, each tab a
 * fixed fraction of the screen width. Both paths go through select: tapping a tab moves the pager,
 * and the pager's page-selected callback marks and scrolls to the matching tab. Call setTabNum
 * before setAllTitle, since the tab width is computed there. Call setViewPager before setAllTitle
 * as well, so the first selection follows the pager's current page.
 */
package com.draroren.xqjyp.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.draroren.xqjyp.R;

import java.util.ArrayList;
import java.util.List;

/**
 * A row of tab titles that scrolls sideways, kept in step with a ViewPager. {@link #setTabNum(int)}
 * says how many tabs share the width of the screen.
 */
public class HorizontalScrollTabView extends HorizontalScrollView {

    private final LinearLayout tabLayout;
    private final List<TextView> tabs = new ArrayList<>();
    private ViewPager viewPager;
    private int tabNum = 4;
    /**
     * Whether pager changes and tab scrolling are animated.
     */
    private boolean anim;

    public HorizontalScrollTabView(Context context) {
        this(context, null);
    }

    public HorizontalScrollTabView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        tabLayout = new LinearLayout(context);
        tabLayout.setOrientation(LinearLayout.HORIZONTAL);
        // A wrap-content width lets the row grow past the screen so it can scroll.
        addView(tabLayout, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
    }

    public void setTabNum(int tabNum) {
        this.tabNum = tabNum;
    }

    public void setAnim(boolean anim) {
        this.anim = anim;
    }

    public void setViewPager(ViewPager viewPager) {
        this.viewPager = viewPager;
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                select(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    public void setAllTitle(List<String> titles) {
        tabLayout.removeAllViews();
        tabs.clear();
        // Math.max guards against a tabNum of zero or less. For example, a 1080 px screen with
        // tabNum 4 gives 270 px tabs.
        int tabWidth = getResources().getDisplayMetrics().widthPixels / Math.max(1, tabNum);
        for (int i = 0; i < titles.size(); i++) {
            final int index = i;
            TextView tab = new TextView(getContext());
            tab.setText(titles.get(i));
            tab.setGravity(Gravity.CENTER);
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (viewPager != null) {
                        viewPager.setCurrentItem(index, anim);
                    }
                    // The tab is also selected directly, since setting the page already shown
                    // fires no page-selected callback, and there may be no pager at all.
                    select(index);
                }
            });
            tabLayout.addView(tab, new LinearLayout.LayoutParams(tabWidth, LinearLayout.LayoutParams.MATCH_PARENT));
            tabs.add(tab);
        }
        // Without a pager, the first tab is selected.
        select(viewPager == null ? 0 : viewPager.getCurrentItem());
    }

    private void select(int position) {
        // Out-of-range positions, such as a pager with more pages than titles, are ignored.
        if (position < 0 || position >= tabs.size()) {
            return;
        }
        for (int i = 0; i < tabs.size(); i++) {
            boolean on = i == position;
            tabs.get(i).setTextColor(getResources().getColor(on ? R.color.tab_selected : R.color.tab_normal));
            tabs.get(i).setBackgroundResource(on ? R.drawable.tab_selected_bg : 0);
        }
        // Scrolls so the tab is centred: a tab at left 540 and width 270 in a 1080 px view gives
        // 540 - 405 = 135. The scroll view clamps values past either end.
        int x = tabs.get(position).getLeft() - (getWidth() - tabs.get(position).getWidth()) / 2;
        if (anim) {
            smoothScrollTo(x, 0);
        } else {
            scrollTo(x, 0);
        }
    }
}
