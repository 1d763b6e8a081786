/*
 * Links a StoryUserStoryListDetailViewProvider.ViewHolder to its row: the constructor finds the
 * avatar, title and time views by id in the source view, checks their types and stores them in the
 * holder, raising an error that names the field if one is missing. unbind sets those fields and
 * target to null, so a second call throws IllegalStateException.
 */
package com.draroren.xqjyp.func.home.story;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.draroren.xqjyp.R;
import com.draroren.xqjyp.widget.CircleImageView;

public class StoryUserStoryListDetailViewProvider$ViewHolder_ViewBinding<T extends StoryUserStoryListDetailViewProvider.ViewHolder> implements Unbinder {
  protected T target;

  public StoryUserStoryListDetailViewProvider$ViewHolder_ViewBinding(T target, View source) {
    this.target = target;

    target.mIvParentAvatar = Utils.findRequiredViewAsType(source, R.id.iv_parent_avatar, "field 'mIvParentAvatar'", CircleImageView.class);
    target.mTvStoryName = Utils.findRequiredViewAsType(source, R.id.tv_story_name, "field 'mTvStoryName'", TextView.class);
    target.mTvStoryTime = Utils.findRequiredViewAsType(source, R.id.tv_story_time, "field 'mTvStoryTime'", TextView.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mIvParentAvatar = null;
    target.mTvStoryName = null;
    target.mTvStoryTime = null;

    this.target = null;
  }
}
