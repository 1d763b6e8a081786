/*
 * Builds and fills the rows of the course list in ZxChooseCourseActivity. The overridden b
 * inflates item_zx_course through createViewHolder. The overridden a casts its holder and item and
 * passes them to bindCourse. bindCourse writes the course's name, selection period, limit and
 * full-status label into the row and makes a tap open ZxCourseDetailActivity with that course.
 */
package com.draroren.xqjyp.func.home.zxchoosecourse;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.draroren.xqjyp.R;
import com.draroren.xqjyp.entity.ZxCourseBean;

import me.drakeet.multitype.b;

public class ZxCourseViewProvider extends b
{
    @Override
    protected void a(RecyclerView.ViewHolder holder, Object item) {
        // Both casts throw if the holder was not made by createViewHolder or if the item is not a
        // Course.
        bindCourse((ViewHolder) holder, (ZxCourseBean.Course) item);
    }

    @Override
    protected RecyclerView.ViewHolder b(LayoutInflater inflater, ViewGroup parent) {
        return createViewHolder(inflater, parent);
    }

    protected ViewHolder createViewHolder(LayoutInflater inflater, ViewGroup parent)
    {
        // attachToRoot is false because the RecyclerView adds the row itself; parent still
        // supplies the layout params.
        View root = inflater.inflate(R.layout.item_zx_course, parent, false);
        return new ViewHolder(root);
    }

    protected void bindCourse(ViewHolder holder, final ZxCourseBean.Course zxCourse)
    {
        final Context context = holder.mRlCourseItem.getContext();
        holder.mRlCourseItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent courseDetailIntent = new Intent(context, ZxCourseDetailActivity.class);
                // The Course travels as an Intent extra, so its type must be one that putExtra
                // accepts; ZxCourseDetailActivity reads it back under the same key.
                courseDetailIntent.putExtra("course", zxCourse);
                context.startActivity(courseDetailIntent);
            }
        });

        if (zxCourse.getStatus().equals("0")) {
            holder.mTvCourseStatus.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE rather than GONE keeps the label's space, so every row keeps one layout. A
            // reused holder needs this branch to hide a label that was shown for an earlier
            // course.
            holder.mTvCourseStatus.setVisibility(View.INVISIBLE);
        }

        holder.mTvCourseTitle.setText(zxCourse.getClassName());
        holder.mTvCourseTimeRange.setText("选课时间：" + zxCourse.getStarttime() + " - " + zxCourse.getEndtime());
        // A limit of 30 is shown as "限制人数：30人".
        holder.mTvCourseMaxLimit.setText("限制人数：" + zxCourse.getMaxLimit() + "人");
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.tv_course_title)
        TextView mTvCourseTitle;
        @BindView(R.id.tv_course_time_range)
        TextView mTvCourseTimeRange;
        @BindView(R.id.tv_course_max_limit)
        TextView mTvCourseMaxLimit;
        @BindView(R.id.tv_course_status)
        TextView mTvCourseStatus;
        @BindView(R.id.rl_course_item)
        RelativeLayout mRlCourseItem;

        ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }
}
