/*
 * Fills the home grid with entries, each showing a text and an icon. The icon comes from infoImage
 * through Picasso when that is set, otherwise from the infoImageRid drawable. Entries with id -1
 * only get the selector background on both views. Taps are reported to the OnItemClickListener
 * with the position.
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
import com.draroren.xqjyp.entity.HomeInfoBean;
import com.draroren.xqjyp.util.ViewUtils;
import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * 主页适配器
 */
public class HomeAdapter extends RecyclerView.Adapter<HomeAdapter.HomeViewHolder> {

    private Context context;
    private List<HomeInfoBean> items;
    /** 适配器项目点击监听器 */
    private OnItemClickListener itemClickListener;

    public HomeAdapter(Context context, List<HomeInfoBean> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public HomeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(HomeViewHolder holder, int position) {
        bindData(holder, position);
    }

    /**
     * Binds one entry; called from onBindViewHolder.
     */
    public void bindData(HomeViewHolder holder, int position) {

        HomeInfoBean bean = items.get(position);
        // Only entries whose id is not -1 get text and an icon.
        if (bean.id != -1) {
            holder.titleView.setText(bean.infoText);
            // Sizes the icon with a factor of 0.12 for both dimensions before loading.
            ViewUtils.setViewSize(context, holder.iconView, 0.12f, 0.12f);
            // A non-null infoImage takes priority over infoImageRid.
            if (bean.infoImage != null) {
                Picasso.with(context)
                        .load(bean.infoImage)
                        .into(holder.iconView);
            } else {
                holder.iconView.setImageResource(bean.infoImageRid);
            }
        } else {
            //id为-1的项只设置背景
            holder.titleView.setBackgroundResource(R.drawable.home_grid_sel);
            // Gives the icon the same selector background as the title, so the whole cell reacts
            // the same way.
            holder.iconView.setBackgroundResource(R.drawable.home_grid_sel);
        }

    }

    public HomeViewHolder createItemViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(context).inflate(R.layout.home_gv_item, parent, false);
        return new HomeViewHolder(view);
    }

    /**
     * 设置适配器项目点击监听器
     */
    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        itemClickListener = onItemClickListener;
    }

    /** 适配器项目被点击后回调接口 */
    public interface OnItemClickListener {

        /**
         * <p> 适配器子项点击事件回调 </p>
         */
        public void onItemClick(View view, int position);
    }

    class HomeViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        TextView titleView;
        ImageView iconView;

        public HomeViewHolder(View view) {
            super(view);
            titleView = (TextView) view.findViewById(R.id.tv_home_content);
            iconView = (ImageView) view.findViewById(R.id.iv_home_icon);
            // Registered once per holder, so binding does not touch the click handling.
            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Reports the holder's current position; setOnItemClickListener must have been called
            // before the first tap.
            itemClickListener.onItemClick(v, getPosition());
        }
    }
}
