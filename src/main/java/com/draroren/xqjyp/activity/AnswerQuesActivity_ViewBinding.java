/*
 * Connects AnswerQuesActivity's three view fields to the inflated layout and sends taps on the
 * submit button to its onClick. unbind reverses this by clearing the fields and the listener, and
 * it may be called only once per binding.
 */
package com.draroren.xqjyp.activity;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.draroren.xqjyp.R;

public class AnswerQuesActivity_ViewBinding<T extends AnswerQuesActivity> implements Unbinder {
  protected T target;

  /**
   * Holds the button that received the click listener, so unbind can detach the listener after the
   * target's fields are nulled.
   */
  private View submitAnswerView;

  public AnswerQuesActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType fails if the id is absent from the layout or the view has another
    // type, so a layout change breaks binding immediately rather than later.
    target.mEtAnswer = Utils.findRequiredViewAsType(source, R.id.et_answer, "field 'mEtAnswer'", EditText.class);
    target.mTvTipTextCount = Utils.findRequiredViewAsType(source, R.id.tv_tip_text_count, "field 'mTvTipTextCount'", TextView.class);
    view = Utils.findRequiredView(source, R.id.btn_sumbit_answer, "field 'mBtnSumbitAnswer' and method 'onClick'");
    target.mBtnSumbitAnswer = Utils.castView(view, R.id.btn_sumbit_answer, "field 'mBtnSumbitAnswer'", Button.class);
    submitAnswerView = view;
    // The debouncing listener ignores further taps that come in quick succession, so a burst of
    // taps leads to one onClick and not several submissions.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  /**
   * A second call throws, because the first call clears target.
   */
  @Override
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mEtAnswer = null;
    target.mTvTipTextCount = null;
    target.mBtnSumbitAnswer = null;

    submitAnswerView.setOnClickListener(null);
    submitAnswerView = null;

    this.target = null;
  }
}
