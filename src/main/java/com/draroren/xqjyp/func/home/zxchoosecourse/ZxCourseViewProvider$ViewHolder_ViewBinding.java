/*
 * Fills the five view fields of a ZxCourseViewProvider row holder from one inflated item_zx_course
 * layout: the title, time range, limit and status text views, plus the row layout that takes
 * clicks. Each id must be present in source with the matching view type. unbind sets all five
 * fields and the target to null, and a second call throws IllegalStateException because target is
 * already null.
 */
package com.draroren.xqjyp.func.home.zxchoosecourse;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.draroren.xqjyp.R;

public class ZxCourseViewProvider$ViewHolder_ViewBinding<T extends ZxCourseViewProvider.ViewHolder> implements Unbinder {
  protected T target;

  public ZxCourseViewProvider$ViewHolder_ViewBinding(T target, View source) {
    this.target = target;

    target.mTvCourseTitle = Utils.findRequiredViewAsType(source, R.id.tv_course_title, "field 'mTvCourseTitle'", TextView.class);
    target.mTvCourseTimeRange = Utils.findRequiredViewAsType(source, R.id.tv_course_time_range, "field 'mTvCourseTimeRange'", TextView.class);
    target.mTvCourseMaxLimit = Utils.findRequiredViewAsType(source, R.id.tv_course_max_limit, "field 'mTvCourseMaxLimit'", TextView.class);
    target.mTvCourseStatus = Utils.findRequiredViewAsType(source, R.id.tv_course_status, "field 'mTvCourseStatus'", TextView.class);
    target.mRlCourseItem = Utils.findRequiredViewAsType(source, R.id.rl_course_item, "field 'mRlCourseItem'", RelativeLayout.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mTvCourseTitle = null;
    target.mTvCourseTimeRange = null;
    target.mTvCourseMaxLimit = null;
    target.mTvCourseStatus = null;
    target.mRlCourseItem = null;

    this.target = null;
  }
}
