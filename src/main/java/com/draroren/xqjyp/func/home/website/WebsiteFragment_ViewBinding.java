/*
 * Links a WebsiteFragment's recycler view field to the view with id rv_website under source and
 * clears it on unbind, after which mRvWebsite reads null; unbinding twice throws.
 */
package com.draroren.xqjyp.func.home.website;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.draroren.xqjyp.R;
import com.malinskiy.superrecyclerview.SuperRecyclerView;

public class WebsiteFragment_ViewBinding<T extends WebsiteFragment> implements Unbinder {
    protected T target;

    public WebsiteFragment_ViewBinding(T target, View source) {
        this.target = target;

        target.mRvWebsite = Utils.findRequiredViewAsType(source, R.id.rv_website, "field 'mRvWebsite'", SuperRecyclerView.class);
    }

    @Override
    public void unbind() {
        T target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.mRvWebsite = null;

        this.target = null;
    }
}
