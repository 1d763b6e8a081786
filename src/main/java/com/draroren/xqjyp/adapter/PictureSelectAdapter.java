/*
 * Shows pictures from PictureBean URLs in a grid, with a checkbox per cell that is visible only in
 * select mode. The checked state is stored on each bean as its delete flag. Checkbox taps also add
 * beans to or remove them from selectedPictures, which getSelectedPictures returns as a live list.
 * setSelectMode only changes the flag, so the checkboxes appear or disappear when the cells are
 * next bound.
 */
package com.draroren.xqjyp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;

import com.draroren.xqjyp.R;
import com.draroren.xqjyp.entity.PictureBean;
import com.draroren.xqjyp.util.ViewUtils;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

/**
 * 照片选择适配器
 */
public class PictureSelectAdapter extends BaseAdapter {
    private Context context;
    private List<PictureBean> pictures;
    private LayoutInflater inflater;
    /** 是否为选择模式 */
    private boolean selectMode;
    /** 选择的照片 */
    private List<PictureBean> selectedPictures;

    /**
     * Returns the adapter's own list, so later taps keep changing what the caller holds.
     */
    public List<PictureBean> getSelectedPictures() {

        return selectedPictures;
    }

    public void setSelectMode(boolean selectMode) {
        this.selectMode = selectMode;
    }

    public PictureSelectAdapter(Context context, List<PictureBean> pictures, boolean
            isSelectMode) {
        this.context = context;
        this.pictures = pictures;
        this.selectMode = isSelectMode;
        // Starts empty; only checkbox taps add to or remove from it.
        selectedPictures = new ArrayList<PictureBean>();
        inflater = LayoutInflater.from(this.context);
    }

    @Override
    public int getCount() {
        return pictures.size();
    }

    @Override
    public Object getItem(int position) {
        return pictures.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final PictureViewHolder viewHolder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.growth_pic_item, parent, false);
            viewHolder = new PictureViewHolder();
            viewHolder.imageView = (ImageView) convertView.findViewById(R.id.iv_pic);
            viewHolder.checkBox = (CheckBox) convertView.findViewById(R.id.cb_choose);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (PictureViewHolder) convertView.getTag();
        }

        final PictureBean pic = pictures.get(position);
        String picUrl = pic.getIsrc();

        Picasso.with(context)
                .load(picUrl)
                .into(viewHolder.imageView);
        // Sizes the image with a factor of 0.32 for both dimensions through ViewUtils.
        ViewUtils.setViewSize(context, viewHolder.imageView, 0.32f, 0.32f);

        if (selectMode) {
            viewHolder.checkBox.setVisibility(View.VISIBLE);
        } else {
            viewHolder.checkBox.setVisibility(View.GONE);
        }
        // The state is taken from the bean, so a recycled cell shows its current picture's flag
        // rather than the previous one.
        viewHolder.checkBox.setChecked(pic.isDelete());
        // Replaced on each bind so the captured pic is the bean this cell now shows.
        viewHolder.checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flips the bean's flag first, then syncs the box to it, so the bean is the source
                // of truth.
                pic.setDelete(!pic.isDelete());
                viewHolder.checkBox.setChecked(pic.isDelete());
                if (pic.isDelete()) {
                    // Adding only when the flag turns true and removing when it turns false keeps
                    // each bean in the list at most once, as long as the flag is changed only
                    // here.
                    selectedPictures.add(pic);
                } else {
                    if (selectedPictures.contains(pic)) {
                        selectedPictures.remove(pic);
                    }
                }
            }
        });
        return convertView;
    }

    private class PictureViewHolder {
        ImageView imageView;
        CheckBox checkBox;
    }
}
