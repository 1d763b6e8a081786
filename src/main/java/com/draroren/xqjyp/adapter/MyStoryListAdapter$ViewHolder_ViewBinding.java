/*
 * Binds the eight view fields of a story list row holder to the views found by id in its row
 * layout, and clears them again on unbind. The constructor fills every field at once from source,
 * and unbind nulls them all and forgets the holder.
 */
package com.draroren.xqjyp.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.draroren.xqjyp.R;
import com.draroren.xqjyp.widget.PlayerUnableSeekBar;

public class MyStoryListAdapter$ViewHolder_ViewBinding<T extends MyStoryListAdapter.ViewHolder> implements Unbinder {
    protected T target;

    public MyStoryListAdapter$ViewHolder_ViewBinding(T target, View source) {
        this.target = target;

        // Each lookup throws if source has no view with that id or if the view is not of the given
        // class; the quoted text only names the field in that error.
        target.tvStoryNewTitle = Utils.findRequiredViewAsType(source, R.id.tv_story_new_title, "field 'tvStoryNewTitle'", TextView.class);
        target.tvStoryNewContent = Utils.findRequiredViewAsType(source, R.id.tv_story_new_content, "field 'tvStoryNewContent'", TextView.class);
        target.llStoryBody = Utils.findRequiredViewAsType(source, R.id.ll_story_body, "field 'llStoryBody'", LinearLayout.class);
        target.ivBtnPlay = Utils.findRequiredViewAsType(source, R.id.iv_btn_play, "field 'ivBtnPlay'", ImageView.class);
        target.tvStoryNewTitleList = Utils.findRequiredViewAsType(source, R.id.tv_story_new_title_list, "field 'tvStoryNewTitleList'", TextView.class);
        target.tvStoryNewTime = Utils.findRequiredViewAsType(source, R.id.tv_story_new_time, "field 'tvStoryNewTime'", TextView.class);
        target.skbProgress = Utils.findRequiredViewAsType(source, R.id.skbProgress, "field 'skbProgress'", PlayerUnableSeekBar.class);
        target.llStoryContainer = Utils.findRequiredViewAsType(source, R.id.ll_story_container, "field 'llStoryContainer'", LinearLayout.class);
    }

    @Override
    public void unbind() {
        T target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.tvStoryNewTitle = null;
        target.tvStoryNewContent = null;
        target.llStoryBody = null;
        target.ivBtnPlay = null;
        target.tvStoryNewTitleList = null;
        target.tvStoryNewTime = null;
        target.skbProgress = null;
        target.llStoryContainer = null;

        // Dropping the holder here is what makes a second unbind fail at the null check above
        // instead of clearing the fields twice.
        this.target = null;
    }
}
