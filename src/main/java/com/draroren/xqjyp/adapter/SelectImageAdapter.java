/*
 * Shows image paths in a grid with a toggle in each cell. Cells load through ImageLoader at 100 by
 * 100 with default_pic as the fallback, and any path containing "default" shows default_pic
 * directly. Each toggle starts checked if its path is in selectedPaths, and this class never
 * changes that list. The adapter is the single click listener for all toggles; each toggle carries
 * its position as a tag, and onClick forwards the position, path and new checked state to the
 * OnItemToggleListener.
 */
package com.draroren.xqjyp.adapter;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.draroren.xqjyp.R;
import com.draroren.xqjyp.exception.ResponseException;
import com.draroren.xqjyp.util.ImageLoader;

import java.io.IOException;
import java.util.ArrayList;

/**
 * 图片选择适配器
 */
public class SelectImageAdapter extends BaseAdapter implements View.OnClickListener {
    /** 上下文 */
    private Context context;
    /** 用于装载图片路径的数据集 */
    private ArrayList<String> paths;
    /** 用于装载已选择图片路径的数据集 */
    private ArrayList<String> selectedPaths;
    /** 适配器项目点击监听 */
    private OnItemToggleListener itemToggleListener;
    /** 屏幕参数 */
    private DisplayMetrics metrics;
    /**
     * Holds the most recent load failure, wrapped so its message can be shown in a toast.
     */
    private ResponseException responseError;

    /**
     * The context is cast to Activity to reach the window manager, so passing any other Context
     * throws ClassCastException.
     */
    public SelectImageAdapter(Context context, ArrayList<String> dataList, ArrayList<String> selectedDataList) {
        this.context = context;
        this.paths = dataList;
        this.selectedPaths = selectedDataList;
        metrics = new DisplayMetrics();       //自动定义一个DisplayMetrics 类
        ((Activity) this.context).getWindowManager().getDefaultDisplay().getMetrics(metrics);     //自动获取屏幕参数
    }

    @Override
    public int getCount() {
        return paths.size();
    }

    @Override
    public Object getItem(int position) {
        return paths.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // 用于复用的ViewHolder
        SelectViewHolder viewHolder;
        // New cells inflate and cache their views; recycled cells take the holder from getTag.
        if (convertView == null) {
            viewHolder = new SelectViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.select_imageview, parent, false);
            viewHolder.imageView = (ImageView) convertView.findViewById(R.id.image_view);
            viewHolder.toggleButton = (ToggleButton) convertView.findViewById(R.id.toggle_button);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (SelectViewHolder) convertView.getTag();
        }
        String path;
        // A null list or an out-of-range position falls back to "camera_default", which then takes
        // the placeholder branch below.
        if (paths != null && paths.size() > position)
            path = paths.get(position);
        else
            path = "camera_default";

        // Matches any path containing the substring, not only the sentinel value.
        if (path.contains("default")) {
            viewHolder.imageView.setImageResource(R.drawable.default_pic);

        } else {
            //显示图片的配置
            try {
                // display can throw IOException; it is caught here, wrapped, and its message shown
                // as a long toast.
                ImageLoader.getInstance(context).display(viewHolder.imageView, path, R.drawable.default_pic, 100, 100);

            } catch (IOException e) {
                responseError = new ResponseException(e);
                Toast.makeText(context,responseError.getMessage(),Toast.LENGTH_LONG).show();
            }
        }

        // The position is stored on the toggle at every bind, so a recycled toggle reports the
        // cell it now belongs to.
        viewHolder.toggleButton.setTag(position);
        viewHolder.toggleButton.setOnClickListener(this);
        // Set explicitly on every bind so a recycled toggle does not keep the previous cell's
        // state.
        if (isSelected(path))
            viewHolder.toggleButton.setChecked(true);
        else
            viewHolder.toggleButton.setChecked(false);
        return convertView;
    }

    /**
     * 判断指定的选择状态
     *
     * @param path 路径
     * @return 指定照片的选择状态
     */
    private boolean isSelected(String path) {
        // 已选数组如果为空,则所有照片都不选中
        if (selectedPaths != null) {
            // Linear scan with equals; each cell bind costs one pass over the selected list.
            for (int i = 0; i < selectedPaths.size(); i++) {
                if (selectedPaths.get(i).equals(path))
                    return true;
            }
            return false;
        } else {
            return false;
        }
    }

    @Override
    public void onClick(View v) {
        // Only toggles registered in getView reach here, and the type check keeps other views out
        // of the cast.
        if (v instanceof ToggleButton) {
            ToggleButton toggleButton = (ToggleButton) v;
            // The tag holds an Integer set in getView, which the cast unboxes.
            int position = (int) toggleButton.getTag();
            // Taps without a listener or with a stale position are ignored, although the
            // ToggleButton has already flipped its own checked state before this listener runs.
            if (paths != null && itemToggleListener != null && position < paths.size()) {
                itemToggleListener.onToggle(toggleButton, position, paths.get(position), toggleButton.isChecked());
            }
        }
    }
    /**
     * 适配器项目切换监听器
     */
    public void setOnItemToggleListener(OnItemToggleListener listener) {
        // 接受监听器
        this.itemToggleListener = listener;
    }
    /**
     * 适配器项目点击接口
     */
    public interface OnItemToggleListener {
        /**
         * 点击子项时触发
         *
         * @param toggleButton  子项的开关按钮
         * @param position      子项的位置
         * @param photoPath     短照片的路径
         * @param isChecked     子项开关的选择状态
         */
        public void onToggle(ToggleButton toggleButton, int position, String photoPath, boolean isChecked);
    }

    /**
     * Holds the image and toggle of one cell for reuse through setTag and getTag.
     */
    private class SelectViewHolder {
        /** 内容图片视图 */
        public ImageView imageView;
        /** 图片选择控制视图 */
        public ToggleButton toggleButton;
    }

}
