/*
 * Connects ZxCourseDetailActivity's WebView and subscribe button to the views found in source
 * under their ids, typed as WebView and Button. unbind nulls both fields and the target, and it
 * throws if the bindings were already cleared.
 */
package com.draroren.xqjyp.func.home.zxchoosecourse;

import android.view.View;
import android.webkit.WebView;
import android.widget.Button;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.draroren.xqjyp.R;

public class ZxCourseDetailActivity_ViewBinding<T extends ZxCourseDetailActivity> implements Unbinder {
  protected T target;

  public ZxCourseDetailActivity_ViewBinding(T target, View source) {
    this.target = target;

    target.mWvActionShare = Utils.findRequiredViewAsType(source, R.id.wv_action_share, "field 'mWvActionShare'", WebView.class);
    target.mBtnSubscribe = Utils.findRequiredViewAsType(source, R.id.btn_subscribe, "field 'mBtnSubscribe'", Button.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mWvActionShare = null;
    target.mBtnSubscribe = null;

    this.target = null;
  }
}
