/*
 * Shows attendance records in a RecyclerView, one row per AttendData, with a card label, a
 * formatted time, the temperature and an optional photo button. Tapping the button opens
 * AttendPhotoDetailActivity with the record's photo URL as the "picUrl" extra. setData only swaps
 * the list reference, so the caller still has to notify the adapter before new data appears.
 */
package com.draroren.xqjyp.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.draroren.xqjyp.R;
import com.draroren.xqjyp.activity.AttendPhotoDetailActivity;
import com.draroren.xqjyp.entity.AttendData;
import com.draroren.xqjyp.util.DateUtils;

import java.util.List;

public class AttendAdapter extends RecyclerView.Adapter<AttendAdapter.AttendViewHolder> {

    private Context context;
    private List<AttendData> attendList;

    /**
     * Replaces the list without notifying; a null list is allowed because getItemCount treats it
     * as empty.
     */
    public void setData(List<AttendData> data) {
        this.attendList = data;
    }

    public AttendAdapter(Context context, List<AttendData> attendList) {
        this.context = context;
        this.attendList = attendList;
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows, so the view shows nothing instead of failing.
        return attendList == null ? 0 : attendList.size();
    }

    @Override
    public AttendViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(AttendViewHolder holder, int position) {
        bindData(holder, position);
    }

    /**
     * Binds one record; called from onBindViewHolder for each visible position.
     */
    public void bindData(AttendViewHolder holder, int position) {

        final AttendData bean = attendList.get(position);

            // A card number of "0" is shown as the teacher-punch label instead of the number
            // itself.
            if (bean.getCard_number().equals("0")) {

                holder.cardText.setText("教师打卡");

            } else {

                holder.cardText.setText(bean.getCard_number());

            }

            // addtime is in seconds and is cast to long before multiplying by 1000, so a value
            // like 1,500,000,000 becomes 1,500,000,000,000 ms without passing through int, whose
            // maximum is about 2.1 billion.
            holder.timeText.setText(DateUtils.formatMillis((long) bean.getAddtime() * 1000, "MM-dd HH:mm"));

        holder.tempText.setText(bean.getTemperature());

        // An empty photo string hides the button with INVISIBLE, which keeps its space so the
        // columns stay aligned.
        if (bean.getPhoto().equals("")) {

            holder.photoButton.setVisibility(View.INVISIBLE);

        } else {

            holder.photoButton.setVisibility(View.VISIBLE);
            // The listener is set again on each bind, so a recycled holder opens the photo of the
            // record it now shows.
            holder.photoButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    context.startActivity(new Intent(context, AttendPhotoDetailActivity.class)
                            .putExtra("picUrl", bean.getPhoto()));
                }
            });

        }

    }

    public AttendViewHolder createItemViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(context)
                .inflate(R.layout.attend_detail_rv_item, parent, false);
        return new AttendViewHolder(view);

    }

    /**
     * Looks up the four child views once per inflated row.
     */
    class AttendViewHolder extends RecyclerView.ViewHolder {

        TextView cardText;
        TextView timeText;
        TextView tempText;
        Button photoButton;

        public AttendViewHolder(View view) {

            super(view);
            cardText = (TextView) view.findViewById(R.id.tv_attend_card);
            timeText = (TextView) view.findViewById(R.id.tv_attend_time);
            tempText = (TextView) view.findViewById(R.id.tv_attend_temp);
            photoButton = (Button) view.findViewById(R.id.btn_attend_photo);

        }
    }
}
