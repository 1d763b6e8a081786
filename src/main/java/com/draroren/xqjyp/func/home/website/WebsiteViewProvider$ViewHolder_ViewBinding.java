/*
 * Binds a WebsiteViewProvider.ViewHolder to its row. The constructor finds the time, title, image
 * and clickable container views by id and assigns them to the holder, and unbind sets all four
 * back to null and drops the holder reference.
 */
package com.draroren.xqjyp.func.home.website;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.draroren.xqjyp.R;

public class WebsiteViewProvider$ViewHolder_ViewBinding<T extends WebsiteViewProvider.ViewHolder> implements Unbinder {
    protected T target;

    public WebsiteViewProvider$ViewHolder_ViewBinding(T target, View source) {
        this.target = target;

        // Each lookup throws if the id is missing from source or the view has a different class,
        // with the field name in the message.
        target.mTvWebnewsTime = Utils.findRequiredViewAsType(source, R.id.tv_webnews_time, "field 'mTvWebnewsTime'", TextView.class);
        target.mTvWebnewsTitle = Utils.findRequiredViewAsType(source, R.id.tv_webnews_title, "field 'mTvWebnewsTitle'", TextView.class);
        target.mIvWebnewsImage = Utils.findRequiredViewAsType(source, R.id.iv_webnews_image, "field 'mIvWebnewsImage'", ImageView.class);
        target.mRlWebnewsItem = Utils.findRequiredViewAsType(source, R.id.rl_webnews_item, "field 'mRlWebnewsItem'", RelativeLayout.class);
    }

    @Override
    public void unbind() {
        T target = this.target;
        // target is null only after an earlier unbind, so unbinding twice throws.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.mTvWebnewsTime = null;
        target.mTvWebnewsTitle = null;
        target.mIvWebnewsImage = null;
        target.mRlWebnewsItem = null;

        this.target = null;
    }
}
