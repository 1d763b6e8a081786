/*
 * Binds IotActivity's back button, title, record list and time views by resource id into the
 * activity's fields, and sends back-button clicks to onViewClicked. The constructor needs an
 * inflated layout, because each required lookup throws when its id is missing. unbind reverses all
 * of this and may run only once.
 */
package com.draroren.xqjyp.func.home.iot;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.draroren.xqjyp.R;
import com.malinskiy.superrecyclerview.SuperRecyclerView;

public class IotActivity_ViewBinding<T extends IotActivity> implements Unbinder {
  protected T target;

  /**
   * Kept so that unbind can remove the click listener from the same view it was set on.
   */
  private View backView;

  public IotActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.tv_back, "field 'mTvBack' and method 'onViewClicked'");
    target.mTvBack = Utils.castView(view, R.id.tv_back, "field 'mTvBack'", TextView.class);
    backView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked();
      }
    });
    target.mTvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'mTvTitle'", TextView.class);
    target.mRvRecordList = Utils.findRequiredViewAsType(source, R.id.rv_record_list, "field 'mRvRecordList'", SuperRecyclerView.class);
    target.mTvTime = Utils.findRequiredViewAsType(source, R.id.tv_time, "field 'mTvTime'", TextView.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    // A second unbind finds target already null and fails here, so it never touches views that are
    // already released.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mTvBack = null;
    target.mTvTitle = null;
    target.mRvRecordList = null;
    target.mTvTime = null;

    backView.setOnClickListener(null);
    backView = null;

    this.target = null;
  }
}
