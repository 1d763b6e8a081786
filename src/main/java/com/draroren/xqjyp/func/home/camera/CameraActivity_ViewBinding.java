/*
 * Finds the recycler view by id, assigns it to the activity's field, and nulls it on unbind,
 * refusing a second unbind.
 */
package com.draroren.xqjyp.func.home.camera;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.draroren.xqjyp.R;
import com.malinskiy.superrecyclerview.SuperRecyclerView;

public class CameraActivity_ViewBinding<T extends CameraActivity> implements Unbinder {
  protected T target;

  public CameraActivity_ViewBinding(T target, View source) {
    this.target = target;

    target.mRvCamera = Utils.findRequiredViewAsType(source, R.id.rv_camera, "field 'mRvCamera'", SuperRecyclerView.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mRvCamera = null;

    this.target = null;
  }
}
