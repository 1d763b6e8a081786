/*
 * Binds the three text views and the attach button of the detail screen by id, and routes button
 * clicks to the activity's onViewClicked through a DebouncingOnClickListener. The button view is
 * also kept in its own field so that unbind can remove the click listener as well as null the
 * activity's view fields. After unbind, the button no longer references the activity.
 */
package com.draroren.xqjyp.func.home.health;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.draroren.xqjyp.R;

public class HealthDetailActivity_ViewBinding<T extends HealthDetailActivity> implements Unbinder {
  protected T target;

  private View viewBtnCheckAttach;

  public HealthDetailActivity_ViewBinding(final T target, View source) {
    this.target = target;

    target.mTvHealthHeight = Utils.findRequiredViewAsType(source, R.id.tv_health_height, "field 'mTvHealthHeight'", TextView.class);
    target.mTvHealthWeight = Utils.findRequiredViewAsType(source, R.id.tv_health_weight, "field 'mTvHealthWeight'", TextView.class);
    target.mTvHealthContent = Utils.findRequiredViewAsType(source, R.id.tv_health_content, "field 'mTvHealthContent'", TextView.class);
    // The button is looked up once as a plain View so the same instance can be cast into the field
    // and also given the listener.
    View view = Utils.findRequiredView(source, R.id.btn_check_attach, "field 'mBtnCheckAttach' and method 'onViewClicked'");
    target.mBtnCheckAttach = Utils.castView(view, R.id.btn_check_attach, "field 'mBtnCheckAttach'", Button.class);
    viewBtnCheckAttach = view;
    // DebouncingOnClickListener drops a rapid repeat click, so a double tap does not start two
    // attachment screens.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
  }

  @Override
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mTvHealthHeight = null;
    target.mTvHealthWeight = null;
    target.mTvHealthContent = null;
    target.mBtnCheckAttach = null;

    // Clearing the listener removes the button's reference to the activity, which the anonymous
    // listener holds through target.
    viewBtnCheckAttach.setOnClickListener(null);
    viewBtnCheckAttach = null;

    this.target = null;
  }
}
