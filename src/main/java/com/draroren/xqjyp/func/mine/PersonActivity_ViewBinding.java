/*
 * Binds PersonActivity's QR frame: the constructor finds the required view, stores it in flQrcode
 * and attaches a debounced click listener calling onClick. unbind undoes both and clears the
 * target, so a second unbind throws.
 */
package com.draroren.xqjyp.func.mine;

import android.view.View;
import android.widget.FrameLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.draroren.xqjyp.R;

public class PersonActivity_ViewBinding<T extends PersonActivity> implements Unbinder {
  protected T target;

  private View clickView;

  public PersonActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // Throws if the layout has no fl_qrcode; the text names the field and method in that error.
    view = Utils.findRequiredView(source, R.id.fl_qrcode, "field 'flQrcode' and method 'onClick'");
    target.flQrcode = Utils.castView(view, R.id.fl_qrcode, "field 'flQrcode'", FrameLayout.class);
    clickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick();
      }
    });
  }

  @Override
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.flQrcode = null;

    clickView.setOnClickListener(null);
    clickView = null;

    this.target = null;
  }
}
