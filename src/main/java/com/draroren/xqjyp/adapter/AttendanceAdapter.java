/*
 * Shows attendance records in a RecyclerView, one row per Sign with its date, sign-on and sign-off
 * text. Rows are inflated from list_statistics_item and the holder caches the three TextViews.
 * Each bind fills them from the Sign at that position and sets each one to a third of the width
 * taken from AttendaceActivity.screenWidth.
 */
package com.draroren.xqjyp.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.draroren.xqjyp.R;
import com.draroren.xqjyp.activity.AttendaceActivity;
import com.draroren.xqjyp.entity.Sign;

import java.util.List;

public class AttendanceAdapter extends RecyclerView.Adapter<AttendanceAdapter.AttendanceViewHolder>{
    private List<Sign> signs;
    private Context context;
    /**
     * Read once when the adapter is built, so a later change to screenWidth does not reach this
     * adapter.
     */
    private int columnWidth = AttendaceActivity.screenWidth;
    public AttendanceAdapter(Context context, List<Sign> signs) {
        this.signs = signs;
        this.context = context;
    }

    @Override
    public int getItemCount() {
        return signs.size();
    }

    @Override
    public void onBindViewHolder(AttendanceViewHolder viewHolder, int position) {
        Sign entity = signs.get(position);
        viewHolder.date.setText(entity.getDate());
        viewHolder.signOn.setText(entity.getSignOn());
        viewHolder.signOff.setText(entity.getSignOff());

        // Integer division: a width of 1080 gives 360-pixel columns, and 1081 still gives 360
        // because the leftover pixel is dropped.
        viewHolder.date.setWidth(columnWidth / 3);
        viewHolder.signOn.setWidth(columnWidth / 3);
        viewHolder.signOff.setWidth(columnWidth / 3);
    }

    @Override
    public AttendanceViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View root = LayoutInflater.from(context).inflate(R.layout.list_statistics_item, parent, false);
        return new AttendanceViewHolder(root);
    }

    public class AttendanceViewHolder extends RecyclerView.ViewHolder{
        TextView date;
        TextView signOn;
        TextView signOff;

        public AttendanceViewHolder(View convertView) {
            super(convertView);
            date = (TextView) convertView.findViewById(R.id.sign_date);
            signOn = (TextView) convertView.findViewById(R.id.sign_on);
            signOff = (TextView) convertView.findViewById(R.id.sign_off);
        }
    }
}
