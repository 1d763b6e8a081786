/*
 * Connects a StorySpeakerViewProvider.ViewHolder to its row layout: the constructor looks up each
 * of seven views by id in the source view, checks its type and stores it in the matching holder
 * field, and unbind clears those fields again. Each quoted string names the field in the error
 * raised when a required view is missing or has the wrong type.
 */
package com.draroren.xqjyp.func.home.story;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.draroren.xqjyp.R;
import com.draroren.xqjyp.widget.CircleImageView;

public class StorySpeakerViewProvider$ViewHolder_ViewBinding<T extends StorySpeakerViewProvider.ViewHolder> implements Unbinder {
  protected T target;

  public StorySpeakerViewProvider$ViewHolder_ViewBinding(T target, View source) {
    this.target = target;

    target.ivParentAvatar = Utils.findRequiredViewAsType(source, R.id.iv_parent_avatar, "field 'ivParentAvatar'", CircleImageView.class);
    target.ivPlayerStatus = Utils.findRequiredViewAsType(source, R.id.iv_player_status, "field 'ivPlayerStatus'", ImageView.class);
    target.flBtnPlay = Utils.findRequiredViewAsType(source, R.id.fl_btn_play, "field 'flBtnPlay'", FrameLayout.class);
    target.tvDetailParentName = Utils.findRequiredViewAsType(source, R.id.tv_detail_parent_name, "field 'tvDetailParentName'", TextView.class);
    target.tvDetailStoryTime = Utils.findRequiredViewAsType(source, R.id.tv_detail_story_time, "field 'tvDetailStoryTime'", TextView.class);
    target.tvDetailRateScore = Utils.findRequiredViewAsType(source, R.id.tv_detail_rate_score, "field 'tvDetailRateScore'", TextView.class);
    target.llBtnDetailRate = Utils.findRequiredViewAsType(source, R.id.ll_btn_detail_rate, "field 'llBtnDetailRate'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.ivParentAvatar = null;
    target.ivPlayerStatus = null;
    target.flBtnPlay = null;
    target.tvDetailParentName = null;
    target.tvDetailStoryTime = null;
    target.tvDetailRateScore = null;
    target.llBtnDetailRate = null;

    // Clearing target is what makes a second unbind call throw IllegalStateException instead of
    // clearing the fields twice.
    this.target = null;
  }
}
