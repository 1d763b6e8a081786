/*
 * Draws one DeviceBean.PointBean per list row. The title, temperature, PM2.5 and humidity strings
 * go straight into their text views. Humidity and PM2.5 are then parsed as integers, and each
 * falls into one band that sets a comment label and its colour. The Resources are taken from the
 * activity once and used for every colour lookup.
 */
package com.draroren.xqjyp.func.home.iot;

import android.app.Activity;
import android.content.res.Resources;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.draroren.xqjyp.R;
import com.draroren.xqjyp.entity.DeviceBean;

import me.drakeet.multitype.ItemViewProvider;

public class IotViewProvider extends ItemViewProvider<DeviceBean.PointBean, IotViewProvider.ViewHolder> {
    private Activity activity;
    private Resources resources;

    public IotViewProvider(Activity activity) {
        this.activity = activity;
        this.resources = activity.getResources();
    }

    @Override
    protected ViewHolder onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        // attachToRoot is false because the RecyclerView attaches the row itself.
        View root = inflater.inflate(R.layout.item_iot, parent, false);
        return new ViewHolder(root);
    }

    @Override
    protected void onBindViewHolder(
            @NonNull ViewHolder holder,
            @NonNull DeviceBean.PointBean pointBean) {
        holder.mTvPointTitle.setText(pointBean.getTitle());
        holder.mTvTemperature.setText(pointBean.getTemperature());
        holder.mTvPm25.setText(pointBean.getPm25());
        holder.mTvHumidity.setText(pointBean.getHumidity());

        // Integer.valueOf throws NumberFormatException for anything but a whole-number string, for
        // example "45.5", so both readings must arrive as integers.
        int humi = Integer.valueOf(pointBean.getHumidity());
        int pm25 = Integer.valueOf(pointBean.getPm25());

        // Humidity bands are below 20, 20 to 40, 41 to 70, 71 to 80 and above 80; for example 40
        // takes this first branch and 41 the third. Every integer matches exactly one branch, so a
        // recycled row's label is always overwritten.
        if (humi <= 40 && humi >= 20) {
            holder.mTvHumidityComment.setText("偏干");
            holder.mTvHumidityComment.setTextColor(resources.getColor(R.color.color_humidity_level_one));
        } else if (humi < 20) {
            holder.mTvHumidityComment.setText("干燥");
            holder.mTvHumidityComment.setTextColor(resources.getColor(R.color.color_humidity_level_two));
        } else if (humi > 40 && humi <= 70) {
            holder.mTvHumidityComment.setText("舒适");
            holder.mTvHumidityComment.setTextColor(resources.getColor(R.color.color_humidity_level_three));
        } else if (humi > 70 && humi <= 80) {
            holder.mTvHumidityComment.setText("偏湿");
            holder.mTvHumidityComment.setTextColor(resources.getColor(R.color.color_humidity_level_four));
        } else if (humi > 80) {
            holder.mTvHumidityComment.setText("潮湿");
            holder.mTvHumidityComment.setTextColor(resources.getColor(R.color.color_humidity_level_five));
        }

        // PM2.5 bands are up to 50, 51 to 100, 101 to 150, 151 to 200, 201 to 300 and above 300;
        // for example 150 gives the third label and 151 the fourth. Negative values land in the
        // first band, so every integer sets a label.
        if (pm25 <= 50) {
            holder.mTvPm25Comment.setText("优");
            holder.mTvPm25Comment.setTextColor(resources.getColor(R.color.color_pm_level_one));
        } else if (pm25 > 50 && pm25 <= 100) {
            holder.mTvPm25Comment.setText("良");
            holder.mTvPm25Comment.setTextColor(resources.getColor(R.color.color_pm_level_two));
        } else if (pm25 > 100 && pm25 <= 150) {
            holder.mTvPm25Comment.setText("轻度");
            holder.mTvPm25Comment.setTextColor(resources.getColor(R.color.color_pm_level_three));
        } else if (pm25 > 150 && pm25 <= 200) {
            holder.mTvPm25Comment.setText("中度");
            holder.mTvPm25Comment.setTextColor(resources.getColor(R.color.color_pm_level_four));
        } else if (pm25 > 200 && pm25 <= 300) {
            holder.mTvPm25Comment.setText("重度");
            holder.mTvPm25Comment.setTextColor(resources.getColor(R.color.color_pm_level_five));
        } else if (pm25 > 300) {
            holder.mTvPm25Comment.setText("严重");
            holder.mTvPm25Comment.setTextColor(resources.getColor(R.color.color_pm_level_six));
        }

    }

    /**
     * The fields are package-private so the generated binding class can assign them directly.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.tv_point_title)
        TextView mTvPointTitle;
        @BindView(R.id.tv_pm25_comment)
        TextView mTvPm25Comment;
        @BindView(R.id.tv_pm25)
        TextView mTvPm25;
        @BindView(R.id.tv_humidity_comment)
        TextView mTvHumidityComment;
        @BindView(R.id.tv_humidity)
        TextView mTvHumidity;
        @BindView(R.id.tv_temperature)
        TextView mTvTemperature;

        ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }
}
