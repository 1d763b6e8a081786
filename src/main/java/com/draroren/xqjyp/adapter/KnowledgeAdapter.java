/*
 * Lists EvaluationBean entries in a RecyclerView, showing each name as a title shortened to 14
 * characters. Taps are reported to the OnItemClickListener with the row's current position.
 */
package com.draroren.xqjyp.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.draroren.xqjyp.R;
import com.draroren.xqjyp.entity.EvaluationBean;

import java.util.List;

/**
 * 知识信息
 */
public class KnowledgeAdapter extends RecyclerView.Adapter<KnowledgeAdapter.KnowledgeViewHolder> {

    private final Object lock = new Object();

    //实体集合
    private List<EvaluationBean> items;
    private Context context;
    private OnItemClickListener itemClickListener;

    public KnowledgeAdapter(Context context, List<EvaluationBean> items) {

        this.context = context;
        this.items = items;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public KnowledgeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(KnowledgeViewHolder holder, int position) {
        bindData(holder, position);
    }

    /**
     * Binds one entry; called from onBindViewHolder.
     */
    public void bindData(final KnowledgeViewHolder viewHolder, int position) {
        EvaluationBean entity = items.get(position);
        // Names longer than 14 characters are cut to their first 14 plus "...", so a 20-character
        // name shows as 17 characters; shorter names and null are passed to setText unchanged.
        String title = entity.getName();
        if (title != null && title.length() > 14)
            title = title.substring(0, 14) + "...";
        viewHolder.titleView.setText(title);
    }

    public KnowledgeViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.list_knowledge_item, parent, false);
        return new KnowledgeViewHolder(view);
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.itemClickListener = onItemClickListener;
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    public class KnowledgeViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        TextView titleView;
        TextView playText;

        public KnowledgeViewHolder(View convertView) {
            super(convertView);
            titleView = (TextView) convertView.findViewById(R.id.title);
            playText = (TextView) convertView.findViewById(R.id.iv_play);
            // Registered once per holder, so recycled rows keep working without rebinding the
            // listener.
            convertView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Reports the current position; setOnItemClickListener must have been called before
            // the first tap.
            itemClickListener.onItemClick(v, getPosition());
        }
    }
}
