/*
 * ButterKnife binding that fills EditCardInfoActivity's list and empty-image fields from the given
 * view tree, failing if either required view is missing, and clears them again on unbind.
 */
package com.draroren.xqjyp.func.mine;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.draroren.xqjyp.R;

public class EditCardInfoActivity_ViewBinding<T extends EditCardInfoActivity> implements Unbinder {
  protected T target;

  public EditCardInfoActivity_ViewBinding(T target, View source) {
    this.target = target;

    target.mListView = Utils.findRequiredViewAsType(source, R.id.listView, "field 'mListView'", SwipeMenuListView.class);
    target.mIvEmpty = Utils.findRequiredViewAsType(source, R.id.iv_empty, "field 'mIvEmpty'", ImageView.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    // A second unbind throws, because the first one set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mListView = null;
    target.mIvEmpty = null;

    this.target = null;
  }
}
