/*
 * Lists children with a name and an avatar so one can be chosen. Each bind sizes the avatar
 * through ViewUtils and loads it with Picasso, showing the default avatar until the image arrives.
 * Each holder is its own click listener and reports the tapped row's position to the
 * OnItemClickListener.
 */
package com.draroren.xqjyp.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.draroren.xqjyp.R;
import com.draroren.xqjyp.entity.Children;
import com.draroren.xqjyp.util.ViewUtils;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/**
 * 选择宝宝适配器
 */
public class BabyChooseAdapter extends RecyclerView.Adapter<BabyChooseAdapter
        .BabyViewHolder> {

    private Context context;
    private OnItemClickListener itemClickListener;
    /**
     * The empty list is replaced by the constructor argument, so getItemCount uses the caller's
     * list directly.
     */
    private ArrayList<Children> children = new ArrayList<>();

    public BabyChooseAdapter(Context context, ArrayList<Children> children) {
        this.context = context;
        this.children = children;
    }

    @Override
    public int getItemCount() {
        return children.size();
    }

    @Override
    public BabyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(BabyViewHolder holder, int position) {
        bindData(holder, position);
    }

    /**
     * Binds one child; called from onBindViewHolder.
     */
    public void bindData(BabyViewHolder holder, int position) {

        Children child = children.get(position);
        holder.nameView.setText(child.getChildName());
        // Sizes the avatar with a factor of 0.45 for both dimensions before loading, so the image
        // fits the target size.
        ViewUtils.setViewSize(context, holder.avatarView, 0.45f, 0.45f);
        // The placeholder stays visible until Picasso finishes loading or if the avatar cannot be
        // loaded.
        Picasso.with(context)
                .load(child.getChildAvatar())
                .placeholder(R.drawable.default_avatar)
                .into(holder.avatarView);

    }

    public BabyViewHolder createItemViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(context).inflate(R.layout.choose_baby_rv_item, parent,
                false);
        return new BabyViewHolder(view);
    }

    class BabyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        ImageView avatarView;
        TextView nameView;

        public BabyViewHolder(View view) {

            super(view);
            avatarView = (ImageView) view.findViewById(R.id.iv_baby_photo);
            nameView = (TextView) view.findViewById(R.id.tv_baby_name);
            // Registered once at creation, so recycled holders need no new listener on bind.
            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {

            // getPosition gives the holder's current position at tap time; setOnItemClickListener
            // must have been called before the first tap.
            itemClickListener.onItemClick(v, getPosition());
        }
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {

        itemClickListener = onItemClickListener;
    }

    /** 子项点击事件回调接口 */
    public interface OnItemClickListener {

        /** 子项点击事件回调 */
        public void onItemClick(View view, int position);
    }
}
