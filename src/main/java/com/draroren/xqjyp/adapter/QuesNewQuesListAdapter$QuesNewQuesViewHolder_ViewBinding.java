/*
 * Connects a QuesNewQuesViewHolder to its row. The constructor looks up the question title,
 * content, parent avatar, parent name and date views in the source by id and stores them in the
 * holder's fields. unbind then clears all five fields and the target.
 */
package com.draroren.xqjyp.adapter;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.draroren.xqjyp.R;
import com.draroren.xqjyp.widget.CircleImageView;

public class QuesNewQuesListAdapter$QuesNewQuesViewHolder_ViewBinding<T extends QuesNewQuesListAdapter.QuesNewQuesViewHolder> implements Unbinder {
  protected T target;

  public QuesNewQuesListAdapter$QuesNewQuesViewHolder_ViewBinding(T target, View source) {
    this.target = target;

    // Each lookup names its field in the quoted text, which is used to describe a view that is
    // missing or of the wrong type.
    target.mTvQuesTitle = Utils.findRequiredViewAsType(source, R.id.tv_ques_title, "field 'mTvQuesTitle'", TextView.class);
    target.mTvQuesContent = Utils.findRequiredViewAsType(source, R.id.tv_ques_content, "field 'mTvQuesContent'", TextView.class);
    target.mCivParentsAvatar = Utils.findRequiredViewAsType(source, R.id.civ_parents_avatar, "field 'mCivParentsAvatar'", CircleImageView.class);
    target.mTvParentsName = Utils.findRequiredViewAsType(source, R.id.tv_parents_name, "field 'mTvParentsName'", TextView.class);
    target.mTvQuesDate = Utils.findRequiredViewAsType(source, R.id.tv_ques_date, "field 'mTvQuesDate'", TextView.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    // A second call throws, because the first has already set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mTvQuesTitle = null;
    target.mTvQuesContent = null;
    target.mCivParentsAvatar = null;
    target.mTvParentsName = null;
    target.mTvQuesDate = null;

    this.target = null;
  }
}
