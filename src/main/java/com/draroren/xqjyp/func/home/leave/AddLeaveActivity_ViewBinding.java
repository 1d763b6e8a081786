/*
 * Binds the eight views of AddLeaveActivity and routes clicks on the type row, the two time rows
 * and the post button to its onViewClicked. The constructor looks up each view by id. It keeps the
 * four clickable views so that unbind can detach their listeners before clearing every field and
 * the target.
 */
package com.draroren.xqjyp.func.home.leave;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.draroren.xqjyp.R;

public class AddLeaveActivity_ViewBinding<T extends AddLeaveActivity> implements Unbinder {
  protected T target;

  /**
   * Held only so unbind can remove this view's click listener without looking it up again.
   */
  private View viewChooseType;

  private View viewChooseStartTime;

  private View viewChooseEndTime;

  private View viewPostLeave;

  /**
   * target is final because the anonymous click listeners below capture it.
   */
  public AddLeaveActivity_ViewBinding(final T target, View source) {
    this.target = target;

    target.mTvLeaveTpye = Utils.findRequiredViewAsType(source, R.id.tv_leave_tpye, "field 'mTvLeaveTpye'", TextView.class);
    // A single lookup serves both the field and the click listener; the description names both, so
    // a missing id reports both.
    View view = Utils.findRequiredView(source, R.id.ll_btn_leave_choose_type, "field 'mLlBtnLeaveChooseType' and method 'onViewClicked'");
    target.mLlBtnLeaveChooseType = Utils.castView(view, R.id.ll_btn_leave_choose_type, "field 'mLlBtnLeaveChooseType'", LinearLayout.class);
    viewChooseType = view;
    // ButterKnife's debouncing listener filters rapid repeat taps before they reach onViewClicked.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        // All four listeners call the same onViewClicked, which picks the action by view id.
        target.onViewClicked(v);
      }
    });
    target.mTvLeaveStartTime = Utils.findRequiredViewAsType(source, R.id.tv_leave_start_time, "field 'mTvLeaveStartTime'", TextView.class);
    // The local view variable is reused for each clickable view.
    view = Utils.findRequiredView(source, R.id.ll_btn_leave_choose_start_time, "field 'mLlBtnLeaveChooseStartTime' and method 'onViewClicked'");
    target.mLlBtnLeaveChooseStartTime = Utils.castView(view, R.id.ll_btn_leave_choose_start_time, "field 'mLlBtnLeaveChooseStartTime'", LinearLayout.class);
    viewChooseStartTime = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    target.mTvLeaveEndTime = Utils.findRequiredViewAsType(source, R.id.tv_leave_end_time, "field 'mTvLeaveEndTime'", TextView.class);
    view = Utils.findRequiredView(source, R.id.ll_btn_leave_choose_end_time, "field 'mLlBtnLeaveChooseEndTime' and method 'onViewClicked'");
    target.mLlBtnLeaveChooseEndTime = Utils.castView(view, R.id.ll_btn_leave_choose_end_time, "field 'mLlBtnLeaveChooseEndTime'", LinearLayout.class);
    viewChooseEndTime = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    target.mEtLeaveContent = Utils.findRequiredViewAsType(source, R.id.et_leave_content, "field 'mEtLeaveContent'", EditText.class);
    view = Utils.findRequiredView(source, R.id.btn_post_leave, "field 'mBtnPostLeave' and method 'onViewClicked'");
    target.mBtnPostLeave = Utils.castView(view, R.id.btn_post_leave, "field 'mBtnPostLeave'", Button.class);
    viewPostLeave = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
  }

  @Override
  public void unbind() {
    T target = this.target;
    // A second unbind call throws, because the first one set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mTvLeaveTpye = null;
    target.mLlBtnLeaveChooseType = null;
    target.mTvLeaveStartTime = null;
    target.mLlBtnLeaveChooseStartTime = null;
    target.mTvLeaveEndTime = null;
    target.mLlBtnLeaveChooseEndTime = null;
    target.mEtLeaveContent = null;
    target.mBtnPostLeave = null;

    // Listeners are removed before the references are dropped, so the views no longer call into
    // the activity.
    viewChooseType.setOnClickListener(null);
    viewChooseType = null;
    viewChooseStartTime.setOnClickListener(null);
    viewChooseStartTime = null;
    viewChooseEndTime.setOnClickListener(null);
    viewChooseEndTime = null;
    viewPostLeave.setOnClickListener(null);
    viewPostLeave = null;

    // Clearing target last marks the binding as unbound for the check above.
    this.target = null;
  }
}
