/*
 * Shows comment pictures in a grid, loading each URL with Picasso. The ninth cell can also show a
 * label with a total picture count that is passed in separately, so the total may exceed the
 * number of URLs shown.
 */
package com.draroren.xqjyp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.draroren.xqjyp.R;
import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * 图片适配器
 */
public class CommentPicAdapter extends BaseAdapter {

    private Context context;
    /** 图片路径数据集 */
    private List<String> picUrls;
    /** 图片总数 */
    private int picCount;
    private LayoutInflater inflater;

    /**
     * count is the total picture count used for the ninth-cell label, not the number of cells;
     * cells come from picUrls.
     */
    public CommentPicAdapter(Context context, List<String> picUrls, int count) {

        this.context = context;
        this.picUrls = picUrls;
        this.picCount = count;
        inflater = LayoutInflater.from(this.context);
    }

    @Override
    public int getCount() {
        return picUrls.size();
    }

    @Override
    public Object getItem(int position) {
        return picUrls.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        CommentPicViewHolder holder;
        if (convertView == null) {

            convertView = inflater.inflate(R.layout.comment_pic_item, parent, false);
            holder = new CommentPicViewHolder();
            holder.imageView = (ImageView) convertView.findViewById(R.id.iv_pic);
            //图片数量文本控件（超过9张图片时显示）
            holder.countText = (TextView) convertView.findViewById(R.id.tv_last);
            convertView.setTag(holder);

        } else {
            // Reuses the cached views stored by setTag when the row was first inflated.
            holder = (CommentPicViewHolder) convertView.getTag();
        }

        //第9项且图片总数不为9时显示相片数
        if (position == 8 && picCount != -1 && picCount != 9) {

            // Shown only for position 8, the ninth cell, when picCount is neither -1 nor 9; e.g.
            // with 12 pictures the ninth cell shows "12张".
            holder.countText.setVisibility(View.VISIBLE);
        }

        // The text is set on every cell; only visibility decides whether it is seen.
        holder.countText.setText(picCount + "张");

        //使用Picasso加载照片
        String picUrl = picUrls.get(position);
        // Loads on each bind, so a recycled cell gets the image of its current position.
        Picasso.with(context).load(picUrl).into(holder.imageView);

        return convertView;
    }

    private class CommentPicViewHolder {

        ImageView imageView;
        TextView countText;
    }
}
