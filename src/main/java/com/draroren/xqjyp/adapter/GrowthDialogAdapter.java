/*
 * Fills a grid in the growth diary prompt dialog with icon-and-text entries from DialogBean
 * resource ids. Each bind sets the icon drawable, sizes it through ViewUtils with a factor of 0.08
 * and sets the text from a string resource.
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
import com.draroren.xqjyp.entity.DialogBean;
import com.draroren.xqjyp.util.ViewUtils;

import java.util.List;

/**
 * 宝宝成长日记提示对话框适配器
 */
public class GrowthDialogAdapter extends BaseAdapter {

    private Context context;
    private List<DialogBean> dialogs;

    public GrowthDialogAdapter(Context c, List<DialogBean> dialogs) {
        context = c;
        this.dialogs = dialogs;
    }

    @Override
    public int getCount() {
        return dialogs.size();
    }

    @Override
    public Object getItem(int position) {
        return dialogs.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        DialogViewHolder viewHolder;
        // Inflates and caches views only for new cells; recycled cells reuse the holder from
        // getTag.
        if (convertView == null) {

            viewHolder = new DialogViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.dialog_growth_gv_item,
                    parent, false);
            viewHolder.iconView = (ImageView) convertView.findViewById(R.id.iv_icon);
            viewHolder.contentView = (TextView) convertView.findViewById(R.id.tv_content);
            convertView.setTag(viewHolder);

        } else {

            viewHolder = (DialogViewHolder) convertView.getTag();
        }

        DialogBean dialogBean = dialogs.get(position);
        // imageResId is used as a drawable resource id.
        viewHolder.iconView.setImageResource(dialogBean.imageResId);
        ViewUtils.setViewSize(context, viewHolder.iconView, 0.08f, 0.08f);
        // setText with an int treats textResId as a string resource id, so it must name an
        // existing resource rather than a number to display.
        viewHolder.contentView.setText(dialogBean.textResId);

        return convertView;
    }

    /**
     * Holds the icon and text views of one cell.
     */
    private class DialogViewHolder {

        public ImageView iconView;
        public TextView contentView;
    }
}
