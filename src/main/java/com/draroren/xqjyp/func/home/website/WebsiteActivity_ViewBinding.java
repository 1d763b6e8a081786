/*
 * Connects a WebsiteActivity to its layout. The constructor finds seven views under source by id
 * and assigns them to the activity's fields, and unbind nulls those same fields and drops the
 * activity reference. Each binding can be unbound once; a second call throws.
 */
package com.draroren.xqjyp.func.home.website;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.draroren.xqjyp.R;
import com.draroren.xqjyp.widget.HorizontalScrollTabView;

public class WebsiteActivity_ViewBinding<T extends WebsiteActivity> implements Unbinder {
    protected T target;

    public WebsiteActivity_ViewBinding(T target, View source) {
        this.target = target;

        // Each lookup throws if its id is missing from source or the view has a different class,
        // naming the field in the message. A layout change therefore breaks binding at once
        // instead of leaving a null field.
        target.mTvBack = Utils.findRequiredViewAsType(source, R.id.tv_back, "field 'mTvBack'", TextView.class);
        target.mTvRight = Utils.findRequiredViewAsType(source, R.id.tv_right, "field 'mTvRight'", TextView.class);
        target.mTvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'mTvTitle'", TextView.class);
        target.mHeaderContentTab = Utils.findRequiredViewAsType(source, R.id.header_content_tab, "field 'mHeaderContentTab'", LinearLayout.class);
        target.mScrollTabView = Utils.findRequiredViewAsType(source, R.id.scroll_tab_view, "field 'mScrollTabView'", HorizontalScrollTabView.class);
        target.mViewPager = Utils.findRequiredViewAsType(source, R.id.view_pager, "field 'mViewPager'", ViewPager.class);
        target.mLayoutContainor = Utils.findRequiredViewAsType(source, R.id.layout_containor, "field 'mLayoutContainor'", LinearLayout.class);
    }

    @Override
    public void unbind() {
        T target = this.target;
        // target is null only after an earlier unbind.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.mTvBack = null;
        target.mTvRight = null;
        target.mTvTitle = null;
        target.mHeaderContentTab = null;
        target.mScrollTabView = null;
        target.mViewPager = null;
        target.mLayoutContainor = null;

        this.target = null;
    }
}
