/*
 * Creates and fills the rows of the health list. The two overridden methods delegate to
 * inflateViewHolder, which inflates the row layout, and to bindHealth, which shows a record's name
 * and formatted date and wires its check control. Clicking check opens the detail screen with the
 * record's id when the record has content; otherwise it shows a toast and stays on the list.
 */
package com.draroren.xqjyp.func.home.health;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.draroren.xqjyp.R;
import com.draroren.xqjyp.entity.HealthBean;
import com.draroren.xqjyp.util.DateUtils;

import me.drakeet.multitype.b;

public class HealthViewProvider extends b<HealthBean.Health, HealthViewProvider.ViewHolder> {
    /**
     * Used both to start the detail screen and as the toast context.
     */
    private Activity activity;

    public HealthViewProvider(Activity activity) {
        this.activity = activity;
    }

    @Override protected ViewHolder b(LayoutInflater inflater, ViewGroup parent) {
        return inflateViewHolder(inflater, parent);
    }

    @Override protected void a(ViewHolder holder, HealthBean.Health health) {
        bindHealth(holder, health);
    }

    protected ViewHolder inflateViewHolder(LayoutInflater inflater, ViewGroup parent) {
        // attachToRoot is false because the RecyclerView adds the row itself.
        View root = inflater.inflate(R.layout.item_health_bean, parent, false);
        return new ViewHolder(root);
    }

    protected void bindHealth(ViewHolder holder, final HealthBean.Health health) {
        holder.mTvHealthName.setText(health.getHealth_name());
        // addtime is parsed as seconds and scaled to milliseconds, so "1500000000" becomes
        // 1500000000000 before it is formatted as year-month-day; a non-numeric value throws
        // NumberFormatException.
        holder.mTvHealthTime.setText(DateUtils.formatMillis(Long.valueOf(health.getAddtime()) * 1000, "yyyy-MM-dd"));
        // A new listener is set on each bind so that a recycled row opens the record it currently
        // shows.
        holder.mBtnCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!TextUtils.isEmpty(health.getContent())) {
                    activity.startActivity(
                            new Intent(activity, HealthDetailActivity.class).putExtra("health_id", health.getId()));
                } else {
                    Toast.makeText(activity, "尚未录入数据!", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    static class ViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.tv_health_name)
        TextView mTvHealthName;
        @BindView(R.id.tv_health_time)
        TextView mTvHealthTime;
        @BindView(R.id.ll_btn_check)
        LinearLayout mBtnCheck;

        ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }
}
