/*
 * Wires a StoryUserViewProvider.ViewHolder to its row: the constructor finds the avatar and name
 * views by id and stores them on the holder, and unbind clears them again.
 */
package com.draroren.xqjyp.func.home.story;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.draroren.xqjyp.R;
import com.draroren.xqjyp.widget.CircleImageView;

public class StoryUserViewProvider$ViewHolder_ViewBinding<T extends StoryUserViewProvider.ViewHolder> implements
        Unbinder {
    protected T target;

    public StoryUserViewProvider$ViewHolder_ViewBinding(T target, View source) {
        this.target = target;

        // findRequiredViewAsType throws if the id is absent from source or the view has another
        // class, and the quoted field name goes into that error.
        target.mCivParent = Utils.findRequiredViewAsType(source, R.id.civ_parent, "field 'mCivParent'", CircleImageView.class);
        target.mTvParentName = Utils.findRequiredViewAsType(source, R.id.tv_parent_name, "field 'mTvParentName'", TextView.class);
    }

    @Override
    public void unbind() {
        T target = this.target;
        // target is null only after an earlier unbind, so a second call fails here.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.mCivParent = null;
        target.mTvParentName = null;

        this.target = null;
    }
}
