/*
 * Binds parents' ratings into RecyclerView rows that show avatar, name, sex and average star
 * rating. Rows come from people_rate_lv_item. Each bind looks up the PeopleRateBean at that
 * position and loads the avatar with Picasso from the fixed host plus the bean's path. It also
 * attaches a fresh click listener that reports that position to the optional item listener.
 */
package com.draroren.xqjyp.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RatingBar;
import android.widget.TextView;

import com.draroren.xqjyp.R;
import com.draroren.xqjyp.entity.PeopleRateBean;
import com.draroren.xqjyp.widget.CircleImageView;
import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * PeopleRateAdapter is an adapter for displaying the ratings given by parents
 */
public class PeopleRateAdapter extends RecyclerView.Adapter<PeopleRateAdapter.PeopleRateViewHolder> {
    private Context context;
    private List<PeopleRateBean> beans;
    private PeopleRateItemClickListener listener;

    public PeopleRateAdapter(Context context, List<PeopleRateBean> beans) {
        this.context = context;
        this.beans = beans;
    }

    @Override
    public PeopleRateViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating with the parent and attachToRoot false lets the row take its layout params
        // from the RecyclerView without adding it to the RecyclerView yet.
        View rootView = LayoutInflater.from(parent.getContext()).inflate(R.layout.people_rate_lv_item, parent, false);
        PeopleRateViewHolder holder = new PeopleRateViewHolder(rootView);
        return holder;
    }

    @Override
    public void onBindViewHolder(PeopleRateViewHolder holder, final int position) {
        final PeopleRateBean bean = beans.get(position);
        // The bean's avatar path is appended directly to the host string, and default_avatar stays
        // shown while the image loads.
        Picasso.with(context).load("http://app.example" + bean.getParentsavatar())
                .placeholder(R.drawable.default_avatar)
                .into(holder.avatar);
        holder.name.setText(bean.getParentsname());
        // Only 0 maps to the female label; every other value, including unexpected codes, shows
        // the male label.
        if (bean.getParentssex() == 0) {
            holder.sex.setText(R.string.female);
        } else {
            holder.sex.setText(R.string.male);
        }
        holder.rating.setRating(bean.getXing_avg());
        // The listener is replaced on every bind and captures the position from that bind, so a
        // row reports the index it was last bound at.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks that happen before setOnItemClickListener is called are ignored.
                if (listener != null) {
                    listener.onItemClick(v, position);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return beans.size();
    }


    public static class PeopleRateViewHolder extends RecyclerView.ViewHolder {
        public final View rootView;
        public CircleImageView avatar;
        public TextView name;
        public TextView sex;
        public RatingBar rating;

        public PeopleRateViewHolder(View convertView) {
            super(convertView);
            rootView = convertView;
            avatar = (CircleImageView) convertView.findViewById(R.id.iv_parent_avatar);
            name = (TextView) convertView.findViewById(R.id.tv_parent_name);
            sex = (TextView) convertView.findViewById(R.id.tv_parent_sex);
            rating = (RatingBar) convertView.findViewById(R.id.rb_parent);
        }

    }

    public void setOnItemClickListener(PeopleRateItemClickListener listener) {
        this.listener = listener;
    }

    public interface PeopleRateItemClickListener {
        void onItemClick(View view, int position);
    }
}
