/*
 * Shows growth diary picture thumbnails in a RecyclerView. Entries are local file paths, except
 * the literal "camera_default", which shows the bundled camera drawable. The thumbnail side is
 * computed once in the constructor as a quarter of the screen width, and every load is resized and
 * center-cropped to that square. Taps are reported to the OnItemClickListener with the position.
 */
package com.draroren.xqjyp.adapter;

import android.content.Context;
import android.graphics.Point;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;

import com.draroren.xqjyp.R;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;

/**
 * 成长日记图片适配器
 */
public class GrowthPicAdapter extends RecyclerView.Adapter<GrowthPicAdapter.GrowthPicViewHolder> {

    private Context context;
    /** 用于装载图片路径的数据集 */
    private ArrayList<String> paths;
    private GrowthPicAdapter.OnItemClickListener itemClickListener;
    /**
     * Square thumbnail side in pixels, fixed at construction.
     */
    private final int thumbSize;

    public GrowthPicAdapter(Context context, ArrayList<String> paths) {
        this.context = context;
        this.paths = paths;

        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        int width;
        // On HONEYCOMB_MR2 and later the width comes from getSize; older versions use getWidth.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            Point size = new Point();
            wm.getDefaultDisplay().getSize(size);
            width = size.x;
        } else {
            width = wm.getDefaultDisplay().getWidth();
        }
        // Integer division, e.g. a width of 1080 gives 270 and 1081 also gives 270.
        thumbSize = width / 4;

    }

    @Override
    public int getItemCount() {
        return paths.size();
    }

    @Override
    public GrowthPicViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(GrowthPicViewHolder holder, int position) {
        bindData(holder, position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Only swaps the reference; the caller must notify the adapter for the change to show.
     */
    public void setPaths(ArrayList<String> paths) {
        this.paths = paths;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.itemClickListener = onItemClickListener;
    }

    public void bindData(GrowthPicViewHolder holder, int position) {
        String path = paths.get(position);
        // Cleared first so a recycled holder does not show its previous picture while loading or
        // when the file is missing.
        holder.imageView.setImageDrawable(null);
        // The sentinel path marks the camera entry and is never treated as a file.
        if (path.equals("camera_default")) {
            Picasso.with(context)
                    .load(R.drawable.camera_default)
                    .placeholder(R.drawable.mis_default_error)
                    .resize(thumbSize, thumbSize)
                    .centerCrop()
                    .into(holder.imageView);
        } else {
            File imageFile = new File(path);
            // A missing file shows the error drawable directly without going through Picasso.
            if (imageFile.exists()) {
                Picasso.with(context)
                        .load(imageFile)
                        .placeholder(R.drawable.mis_default_error)
                        .resize(thumbSize, thumbSize)
                        .centerCrop()
                        .into(holder.imageView);
            } else {
                holder.imageView.setImageResource(R.drawable.mis_default_error);
            }
        }
    }

    public GrowthPicViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        View convertView = LayoutInflater.from(context).inflate(R.layout.growth_pic_item, parent, false);
        return new GrowthPicViewHolder(convertView);
    }

    /** 图片子项点击事件回调接口 */
    public interface OnItemClickListener {

        /** 子项点击事件回调 */
        void onItemClick(View view, int position);
    }

    class GrowthPicViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        ImageView imageView;

        public GrowthPicViewHolder(View view) {
            super(view);
            imageView = (ImageView) view.findViewById(R.id.iv_pic);
            // Registered once per holder; the position is looked up only at tap time.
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
