/*
 * Shows photo paths grouped under keys, one list row per key, each row holding a grid of that
 * key's pictures. The constructor copies the map's keys into an array sorted in descending order,
 * and that array maps each row position to a key. getView looks up the row's key, shows it as the
 * row title and builds a fresh SelectImageAdapter that shares the same selectedPaths list. Toggles
 * from any grid are forwarded to the OnChildItemClickListener with both the grid position and the
 * row position, so setItemClickListener must be called before the first toggle is tapped.
 */
package com.draroren.xqjyp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.draroren.xqjyp.R;
import com.draroren.xqjyp.widget.NoScrollGridView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;

/**
 * 相册分类照片适配器
 * <p>使用ListView作为父容器,GridView作为子项容器</p>
 */
public class AlbumAdapter extends BaseAdapter {
    /** 上下文 */
    private Context context;
    /**
     * Key to path list; each key becomes one row and its list fills that row's grid.
     */
    private HashMap<String, ArrayList<String>> dataMap;
    private LayoutInflater inflater;
    /**
     * Passed unchanged to every child SelectImageAdapter, which reads it to decide which toggles
     * start checked; this class never modifies it.
     */
    private ArrayList<String> selectedPaths;
    private OnChildItemClickListener itemClickListener;
    /**
     * Row keys in descending order, built once in the constructor from the map's keys at that
     * time; stays null when the map is empty.
     */
    private String[] dates;

    public AlbumAdapter(Context mContext, HashMap<String, ArrayList<String>> dataMap, ArrayList<String> selectedPaths) {
        this.context = mContext;
        this.dataMap = dataMap;
        inflater = LayoutInflater.from(context);
        this.selectedPaths = selectedPaths;
        // With an empty map dates is never allocated, so getItem checks for null and returns null.
        if (dataMap.keySet().size()>0){
            dates = new String[dataMap.keySet().size()];
            int i=0;
            // Fills the array in the map's own iteration order; the reverse sort below then fixes
            // the order, e.g. keys "b", "a", "c" become "c", "b", "a".
            Iterator<String> iterator = dataMap.keySet().iterator();
            while (iterator.hasNext()){
                dates[i] = iterator.next();
                i++;
            }
            //倒序排列
            Arrays.sort(dates, Collections.reverseOrder());
        }
    }

    @Override
    public int getCount() {
        return dataMap.size();
    }

    @Override
    public Object getItem(int position) {
        return dates != null && dates.length>0 ? dataMap.get(dates[position]) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int parentPositon, View convertView, ViewGroup parent) {
        // Final so the toggle callback below can read the tapped child's path from this row's
        // list.
        final ArrayList<String> picList = dataMap.get(dates[parentPositon]);
        AlbumViewHolder viewHolder;

        if (convertView == null) {

            convertView = inflater.inflate(R.layout.album_lv_item, parent, false);
            viewHolder = new AlbumViewHolder();
            viewHolder.dateView = (TextView) convertView.findViewById(R.id.tv_pic_date);
            viewHolder.gridView = (NoScrollGridView) convertView.findViewById(R.id.gv_pic);
            convertView.setTag(viewHolder);

        } else {

            viewHolder = (AlbumViewHolder) convertView.getTag();

        }

        // Runs on every bind, including recycled rows, so a reused row always shows its current
        // key.
        viewHolder.dateView.setText(dates[parentPositon]);
        //显示日期下的图片集合
        viewHolder.adapter = new SelectImageAdapter(context, picList, selectedPaths);
        // A new child adapter is set on every bind, so the grid shows the current row's pictures
        // and current selection rather than the recycled row's.
        viewHolder.gridView.setAdapter(viewHolder.adapter);
        //设置gridview中的每条图片点击事件
        viewHolder.adapter.setOnItemToggleListener(new SelectImageAdapter.OnItemToggleListener() {
            @Override
            public void onToggle(ToggleButton toggleButton, int childPosition, String photoPath, boolean isChecked) {
                // Adds the row position, which the child adapter does not know, and reads the
                // checked state directly from the button, which has already flipped by the time
                // its click listener runs.
                itemClickListener.onChildClick(toggleButton, childPosition, parentPositon, picList.get(childPosition), toggleButton.isChecked());
            }
        });

        return convertView;
    }

    /**
     * 设置子项点击监听器
     */
    public void setItemClickListener(OnChildItemClickListener listener) {
        itemClickListener = listener;
    }

    /**
     * Caches the row's views on the row via setTag, so findViewById runs only when a row is first
     * inflated.
     */
    private class AlbumViewHolder {

        /** gridview照片的日期*/
        public TextView dateView;
        /** 用于装载gridview图片的gridview*/
        public NoScrollGridView gridView;
        /** gridview中图片的适配器*/
        public SelectImageAdapter adapter;
    }

    /**
     * Implemented by the screen that owns the list; groupPosition is the row index in the
     * descending key order.
     */
    public interface OnChildItemClickListener {
        /**
         * 点击子项时触发
         *
         * @param toggleButton  子项的开关按钮
         * @param childPosition 子项的位置
         * @param groupPosition 组的位置
         * @param photoPath     短照片的路径
         * @param isChecked     子项开关的选择状态
         */
        public void onChildClick(ToggleButton toggleButton, int childPosition, int groupPosition, String photoPath, boolean isChecked);
    }
}
