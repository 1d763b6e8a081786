/*
 * Connects a QuesNewAnsViewHolder to its row. The constructor finds the answer content, avatar,
 * parent name and answer date views in the source by id and stores them in the holder's fields.
 * unbind then clears those fields and the stored target.
 */
package com.draroren.xqjyp.adapter;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.draroren.xqjyp.R;
import com.draroren.xqjyp.widget.CircleImageView;

public class QuesNewAnsListAdapter$QuesNewAnsViewHolder_ViewBinding<T extends QuesNewAnsListAdapter.QuesNewAnsViewHolder> implements Unbinder {
  protected T target;

  public QuesNewAnsListAdapter$QuesNewAnsViewHolder_ViewBinding(T target, View source) {
    this.target = target;

    target.mTvAnsContent = Utils.findRequiredViewAsType(source, R.id.tv_ans_content, "field 'mTvAnsContent'", TextView.class);
    target.mCivAnsAvatar = Utils.findRequiredViewAsType(source, R.id.civ_ans_avatar, "field 'mCivAnsAvatar'", CircleImageView.class);
    target.mTvParentsName = Utils.findRequiredViewAsType(source, R.id.tv_parents_name, "field 'mTvParentsName'", TextView.class);
    target.mTvAnsDate = Utils.findRequiredViewAsType(source, R.id.tv_ans_date, "field 'mTvAnsDate'", TextView.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    // A second unbind finds target already null and throws, so each binding can be cleared only
    // once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mTvAnsContent = null;
    target.mCivAnsAvatar = null;
    target.mTvParentsName = null;
    target.mTvAnsDate = null;

    this.target = null;
  }
}
