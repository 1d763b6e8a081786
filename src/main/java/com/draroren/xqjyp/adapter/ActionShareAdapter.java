/*
 * Turns a list of ActionShareBean items into RecyclerView rows, each showing a cover image, a
 * title and a start-to-end date line, and passes row taps to a listener the caller sets.
 * onCreateViewHolder inflates a row into an ActionShareViewHolder, which caches the three views
 * and handles the row's clicks itself. onBindViewHolder then fills those views from the bean at
 * the same position in dataList.
 */
package com.draroren.xqjyp.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.draroren.xqjyp.R;
import com.draroren.xqjyp.entity.ActionShareBean;
import com.draroren.xqjyp.util.DateUtil;
import com.draroren.xqjyp.util.ViewUtils;
import com.squareup.picasso.Picasso;

import java.util.List;

public class ActionShareAdapter extends RecyclerView.Adapter {
    private Context context;
    private LayoutInflater inflater;
    /**
     * Held by reference from the constructor; getItemCount and bindViewHolder read it on every
     * call, so changes to the caller's list appear once the adapter is notified.
     */
    private List<ActionShareBean> dataList;
    private OnItemClickListener onItemClickListener;

    public ActionShareAdapter(Context context, List<ActionShareBean> dataList) {
        this.context = context;
        this.dataList = dataList;
        inflater = LayoutInflater.from(this.context);
    }

    @Override
    public int getItemCount() {
        return dataList.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int i) {
        // The cast holds because onCreateViewHolder always returns what createItemViewHolder
        // builds, which is an ActionShareViewHolder every time.
        bindViewHolder((ActionShareViewHolder)holder,i);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent,viewType);
    }

    public void bindViewHolder(ActionShareViewHolder holder, int position){
        ActionShareBean story = dataList.get(position);
        // With no picture, any pending load is cancelled and the cover is cleared, so a recycled
        // cover does not keep its old image.
        if(!TextUtils.isEmpty(story.getPicurl())){
            Picasso.with(context)
                    .load(story.getPicurl())
                    .into(holder.coverImage);
            // Resizing happens only when a cover is loaded; the empty branch leaves the view's
            // size as it was.
            ViewUtils.setViewSize(context,holder.coverImage,1f, 0.5f);
        } else {
            Picasso.with(context).cancelRequest(holder.coverImage);
            holder.coverImage.setImageDrawable(null);
        }
        holder.titleText.setText(story.getTitle());
        // Start and end dates are turned into text by concatenation before formatting, so
        // formatDate always receives a String whatever type the getters return.
        holder.dateText.setText("活动时间 : " + DateUtil.formatDate("" + story.getStartdate()) + "至" +
                DateUtil.formatDate("" + story.getEnddate()));
    }

    public ActionShareViewHolder createItemViewHolder(ViewGroup parent, int viewType){
        View view = inflater.inflate(R.layout.action_share_lv_item, parent, false);
        return new ActionShareViewHolder(view);
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public interface OnItemClickListener{
        void onItemClick(View view,int position);
    }

    class ActionShareViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public ImageView coverImage;
        public TextView titleText;
        public TextView dateText;
        public ActionShareViewHolder(View convertView) {
            super(convertView);
            coverImage = (ImageView) convertView.findViewById(R.id.iv_cover);
            titleText = (TextView) convertView.findViewById(R.id.tv_action_title);
            dateText = (TextView) convertView.findViewById(R.id.tv_action_date);
            convertView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v){
            // getPosition gives the holder's current adapter position. The listener has to be set
            // before any tap, because it is called here with no check.
            onItemClickListener.onItemClick(v,this.getPosition());
        }
    }
}
