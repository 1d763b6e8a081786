/*
 * Adapter that shows parent school videos in a RecyclerView, one parent_school_rv_item row per
 * ParentSchoolBean with a cover image, title and view count. onBindViewHolder reads the bean's
 * fields directly. Each row's holder registers itself as the row's click handler and forwards
 * taps, with the row's current position, to the listener given through setOnItemClickListener.
 */
package com.draroren.xqjyp.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.draroren.xqjyp.R;
import com.draroren.xqjyp.entity.ParentSchoolBean;
import com.draroren.xqjyp.util.ViewUtils;
import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * 家长学校视频界面适配器
 */
public class ParentSchoolAdapter2 extends RecyclerView.Adapter<ParentSchoolAdapter2.ParentSchoolViewHolder> {
    private List<ParentSchoolBean> dataList;
    private Context context;
    /**
     * Receives row taps. It is expected to be set before any row is tapped, because the holder
     * calls it directly.
     */
    private OnItemClickListener clickListener;

    public ParentSchoolAdapter2(Context context, List<ParentSchoolBean> dataList) {
        this.context = context;
        this.dataList = dataList;
    }

    @Override
    public ParentSchoolViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.parent_school_rv_item, parent, false);
        return new ParentSchoolViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(ParentSchoolViewHolder holder, int position) {
        ParentSchoolBean psb = dataList.get(position);
        // With an empty URL the cover is cleared, so a recycled row does not keep the previous
        // image.
        if (!TextUtils.isEmpty(psb.videoPicUrl)) {
            Picasso.with(context).load(psb.videoPicUrl).into(holder.cover);
            // The cover gets width and height factors of 1 and 2/3, but only when there is an
            // image to show.
            ViewUtils.setViewSize(context, holder.cover, 1f, 2f / 3f);
        } else {
            Picasso.with(context).cancelRequest(holder.cover);
            holder.cover.setImageDrawable(null);
        }
        holder.description.setText(psb.videoTitle);
        // The label shows the click count; for example, clicks of 12 gives 浏览(12).
        holder.scanCount.setText("浏览(" + psb.clicks + ")");
    }

    @Override
    public int getItemCount() {
        return dataList.size();
    }

    /**
     * Callback for a tap on a whole row, passing the tapped view and its position.
     */
    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    class ParentSchoolViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        ImageView cover;
        TextView description;
        TextView scanCount;

        public ParentSchoolViewHolder(View convertView) {
            super(convertView);
            cover = (ImageView) convertView.findViewById(R.id.iv_school_video);
            description = (TextView) convertView.findViewById(R.id.tv_video_des);
            scanCount = (TextView) convertView.findViewById(R.id.tv_scan_num);
            convertView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // getPosition reads the row's position at the moment of the tap, not the position it
            // had when bound.
            clickListener.onItemClick(v, getPosition());
        }
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        clickListener = onItemClickListener;
    }
}
