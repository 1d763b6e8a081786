/*
 * Binds AttendPhotoDetailActivity's single ImageView field from the layout and clears it again in
 * unbind.
 */
package com.draroren.xqjyp.activity;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.draroren.xqjyp.R;

public class AttendPhotoDetailActivity_ViewBinding<T extends AttendPhotoDetailActivity> implements Unbinder {
  protected T target;

  public AttendPhotoDetailActivity_ViewBinding(T target, View source) {
    this.target = target;

    // Fails immediately if the layout has no view with this id, or if that view is not an
    // ImageView.
    target.ivAttendPhoto = Utils.findRequiredViewAsType(source, R.id.iv_attend_photo, "field 'ivAttendPhoto'", ImageView.class);
  }

  /**
   * May run only once; a second call throws because target is already null.
   */
  @Override
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.ivAttendPhoto = null;

    this.target = null;
  }
}
