/*
 * Finds the two views of the fragment's layout by id and assigns them to its fields, then sets
 * them back to null on unbind.
 */
package com.draroren.xqjyp.fragment;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.draroren.xqjyp.R;

public class SpecialLessonFragment_ViewBinding<T extends SpecialLessonFragment> implements Unbinder {
  protected T target;

  public SpecialLessonFragment_ViewBinding(T target, View source) {
    this.target = target;

    target.mLlParentSchoolContent = Utils.findRequiredViewAsType(source, R.id.ll_parent_school_content, "field 'mLlParentSchoolContent'", LinearLayout.class);
    target.mIvEmpty = Utils.findRequiredViewAsType(source, R.id.iv_empty, "field 'mIvEmpty'", ImageView.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    // The target is nulled at the end of unbind, so a second unbind fails here instead of silently
    // passing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mLlParentSchoolContent = null;
    target.mIvEmpty = null;

    this.target = null;
  }
}
