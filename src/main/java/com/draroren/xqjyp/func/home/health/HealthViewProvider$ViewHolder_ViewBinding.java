/*
 * Fills the name, time and check fields of a list row holder from the inflated row view by id,
 * failing if any required view is missing or of another type. unbind clears those fields and the
 * stored target, and it throws if called a second time.
 */
package com.draroren.xqjyp.func.home.health;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.draroren.xqjyp.R;

public class HealthViewProvider$ViewHolder_ViewBinding<T extends HealthViewProvider.ViewHolder> implements Unbinder {
  protected T target;

  public HealthViewProvider$ViewHolder_ViewBinding(T target, View source) {
    this.target = target;

    target.mTvHealthName = Utils.findRequiredViewAsType(source, R.id.tv_health_name, "field 'mTvHealthName'", TextView.class);
    target.mTvHealthTime = Utils.findRequiredViewAsType(source, R.id.tv_health_time, "field 'mTvHealthTime'", TextView.class);
    // The check control is a LinearLayout rather than a Button; the holder's field type must match
    // it, or the cast fails.
    target.mBtnCheck = Utils.findRequiredViewAsType(source, R.id.ll_btn_check, "field 'mBtnCheck'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mTvHealthName = null;
    target.mTvHealthTime = null;
    target.mBtnCheck = null;

    this.target = null;
  }
}
