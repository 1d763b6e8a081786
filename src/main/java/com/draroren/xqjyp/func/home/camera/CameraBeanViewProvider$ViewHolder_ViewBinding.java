/*
 * Finds the camera name text and the row layout by id and assigns them to a
 * CameraBeanViewProvider.ViewHolder. unbind nulls them and throws if called a second time.
 */
package com.draroren.xqjyp.func.home.camera;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.draroren.xqjyp.R;

public class CameraBeanViewProvider$ViewHolder_ViewBinding<T extends CameraBeanViewProvider.ViewHolder> implements Unbinder {
  protected T target;

  public CameraBeanViewProvider$ViewHolder_ViewBinding(T target, View source) {
    this.target = target;

    target.mTvCameraName = Utils.findRequiredViewAsType(source, R.id.tv_camera_name, "field 'mTvCameraName'", TextView.class);
    target.mLlCameraItem = Utils.findRequiredViewAsType(source, R.id.ll_camera_item, "field 'mLlCameraItem'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mTvCameraName = null;
    target.mLlCameraItem = null;

    this.target = null;
  }
}
