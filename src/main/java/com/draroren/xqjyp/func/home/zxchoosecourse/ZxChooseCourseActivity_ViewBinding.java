/*
 * Connects ZxChooseCourseActivity's list field to its view. The constructor looks up rv_list in
 * source and stores it as a SuperRecyclerView. unbind clears that field and the target, so a
 * second call throws.
 */
package com.draroren.xqjyp.func.home.zxchoosecourse;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.draroren.xqjyp.R;
import com.malinskiy.superrecyclerview.SuperRecyclerView;

public class ZxChooseCourseActivity_ViewBinding<T extends ZxChooseCourseActivity> implements Unbinder {
  protected T target;

  public ZxChooseCourseActivity_ViewBinding(T target, View source) {
    this.target = target;

    target.mRvList = Utils.findRequiredViewAsType(source, R.id.rv_list, "field 'mRvList'", SuperRecyclerView.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mRvList = null;

    this.target = null;
  }
}
