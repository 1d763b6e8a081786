/*
 * Binds the SuperRecyclerView with id rv_content from the given view into the activity's
 * mRvContent field. Unbind clears that field and the held target.
 */
package com.draroren.xqjyp.activity;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.draroren.xqjyp.R;
import com.malinskiy.superrecyclerview.SuperRecyclerView;

public class NutritionActivity_ViewBinding<T extends NutritionActivity> implements Unbinder {
  protected T target;

  public NutritionActivity_ViewBinding(T target, View source) {
    this.target = target;

    target.mRvContent = Utils.findRequiredViewAsType(source, R.id.rv_content, "field 'mRvContent'", SuperRecyclerView.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    // A second unbind call fails here because the first one set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mRvContent = null;

    this.target = null;
  }
}
