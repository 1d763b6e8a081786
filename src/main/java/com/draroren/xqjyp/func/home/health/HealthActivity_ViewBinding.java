/*
 * Wires the title text and the list view into the activity's fields by id, failing at once through
 * findRequiredViewAsType if either view is missing or of another type; unbind nulls both fields so
 * the activity no longer holds the views.
 */
package com.draroren.xqjyp.func.home.health;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.draroren.xqjyp.R;
import com.malinskiy.superrecyclerview.SuperRecyclerView;

public class HealthActivity_ViewBinding<T extends HealthActivity> implements Unbinder {
  protected T target;

  public HealthActivity_ViewBinding(T target, View source) {
    this.target = target;

    target.mTvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'mTvTitle'", TextView.class);
    target.mRvHealthList = Utils.findRequiredViewAsType(source, R.id.rv_health_list, "field 'mRvHealthList'", SuperRecyclerView.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    // A second unbind throws instead of passing silently.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mTvTitle = null;
    target.mRvHealthList = null;

    this.target = null;
  }
}
