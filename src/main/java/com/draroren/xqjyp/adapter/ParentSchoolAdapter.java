/*
 * Lists parent-school videos as clickable rows with a cover picture, title and view count.
 * onCreateViewHolder inflates story_list_rv_item, and the holder registers itself as the row's
 * click handler. onBindViewHolder fills the row from the ParentSchoolBean at that position and
 * loads the cover with Picasso. A click is forwarded, with the holder's position, to the listener
 * set through setOnItemClickListener.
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
import com.squareup.picasso.Picasso;

import java.util.List;

public class ParentSchoolAdapter extends RecyclerView.Adapter<ParentSchoolAdapter.ParentSchoolViewHolder> {
    private Context context;
    private List<ParentSchoolBean> videos;
    private ParentSchoolItemClickListener listener;

    public ParentSchoolAdapter(Context context, List<ParentSchoolBean> videos) {
        this.context = context;
        this.videos = videos;
    }

    @Override
    public int getItemCount() {
        return videos.size();
    }

    @Override
    public ParentSchoolViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View rootView = LayoutInflater.from(context).inflate(R.layout.story_list_rv_item, parent, false);
        ParentSchoolViewHolder viewHolder = new ParentSchoolViewHolder(rootView);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ParentSchoolViewHolder holder, int position) {
        ParentSchoolBean bean = videos.get(position);
        // Rows without a picture URL skip loading, and a recycled row's image is cleared.
        if (!TextUtils.isEmpty(bean.videoPicUrl)) {
            // The picture is resized to the two values b.a returns for 170 and 60, then
            // center-cropped so it fills those bounds without distortion.
            Picasso.with(context).load(bean.videoPicUrl)
                    .resize(com.xiasuhuei321.loadingdialog.view.b.a(context, 170.0F),
                            com.xiasuhuei321.loadingdialog.view.b.a(context, 60.0F))
                    .centerCrop()
                    .into(holder.image);
        } else {
            // Cancelling first stops a load started for this view's earlier row from finishing
            // later and overwriting the cleared image.
            Picasso.with(context).cancelRequest(holder.image);
            holder.image.setImageDrawable(null);
        }
        holder.description.setText(bean.videoTitle);
        // Shows the click count followed by a suffix meaning "people viewed", e.g. 12 becomes
        // 12人看过.
        holder.scanCount.setText(bean.clicks+ "人看过");
    }

    class ParentSchoolViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
        ImageView image;
        TextView description;
        TextView scanCount;
        public ParentSchoolViewHolder(View convertView) {
            super(convertView);
            image = (ImageView) convertView.findViewById(R.id.iv_school_video);
            description = (TextView) convertView.findViewById(R.id.tv_video_des);
            scanCount = (TextView) convertView.findViewById(R.id.tv_scan_num);
            convertView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // The listener is called without a null check, so setOnItemClickListener must be
            // called before any row can be clicked, or this throws NullPointerException.
            listener.onItemClick(v, getPosition());
        }
    }

    public void setOnItemClickListener(ParentSchoolItemClickListener listener) {
        this.listener = listener;
    }

    public  interface ParentSchoolItemClickListener {
        void onItemClick(View view, int position);
    }
}
