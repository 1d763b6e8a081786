/*
 * Connects QuesNewDetailActivity's annotated fields to views in a layout and routes taps on the
 * answer button to its onClick, then undoes both on unbind. The constructor looks each view up by
 * id in the source view and assigns it to the target; unbind clears those fields, detaches the
 * click listener and drops the target.
 */
package com.draroren.xqjyp.activity;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.draroren.xqjyp.R;
import com.draroren.xqjyp.widget.CircleImageView;
import com.malinskiy.superrecyclerview.SuperRecyclerView;

public class QuesNewDetailActivity_ViewBinding<T extends QuesNewDetailActivity> implements Unbinder {
  protected T target;

  /**
   * Kept so that unbind can detach the click listener set on it.
   */
  private View answerButtonView;

  public QuesNewDetailActivity_ViewBinding(final T target, View source) {
    this.target = target;

    // Each lookup is required, so a layout missing one of these ids fails at bind time with the
    // quoted field name in the message.
    target.mTvQuesTitle = Utils.findRequiredViewAsType(source, R.id.tv_ques_title, "field 'mTvQuesTitle'", TextView.class);
    target.mTvQuesContent = Utils.findRequiredViewAsType(source, R.id.tv_ques_content, "field 'mTvQuesContent'", TextView.class);
    target.mCivParentsAvatar = Utils.findRequiredViewAsType(source, R.id.civ_parents_avatar, "field 'mCivParentsAvatar'", CircleImageView.class);
    target.mTvParentsName = Utils.findRequiredViewAsType(source, R.id.tv_parents_name, "field 'mTvParentsName'", TextView.class);
    target.mTvQuesDate = Utils.findRequiredViewAsType(source, R.id.tv_ques_date, "field 'mTvQuesDate'", TextView.class);
    target.mRvQuesNewAnsList = Utils.findRequiredViewAsType(source, R.id.rv_ques_new_ans_list, "field 'mRvQuesNewAnsList'", SuperRecyclerView.class);
    View view;
    view = Utils.findRequiredView(source, R.id.btn_answer_ques, "field 'mBtnAnswerQues' and method 'onClick'");
    target.mBtnAnswerQues = Utils.castView(view, R.id.btn_answer_ques, "field 'mBtnAnswerQues'", Button.class);
    answerButtonView = view;
    // DebouncingOnClickListener ignores taps that come right after one it has just handled, so a
    // quick double tap reaches onClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override
  public void unbind() {
    T target = this.target;
    // A second unbind throws, because target is nulled at the end of the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mTvQuesTitle = null;
    target.mTvQuesContent = null;
    target.mCivParentsAvatar = null;
    target.mTvParentsName = null;
    target.mTvQuesDate = null;
    target.mRvQuesNewAnsList = null;
    target.mBtnAnswerQues = null;

    answerButtonView.setOnClickListener(null);
    answerButtonView = null;

    this.target = null;
  }
}
