/*
 * Lists answers as RecyclerView rows showing the answer text, the answerer's avatar, a user name
 * and a formatted answer date. onCreateViewHolder inflates a row, and QuesNewAnsViewHolder binds
 * its fields through ButterKnife. onBindViewHolder then fills those fields from the entity at the
 * same position.
 */
package com.draroren.xqjyp.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.draroren.xqjyp.R;
import com.draroren.xqjyp.entity.QuesNewAnsListBean;
import com.draroren.xqjyp.util.DateUtil;
import com.draroren.xqjyp.widget.CircleImageView;
import com.squareup.picasso.Picasso;

import java.util.List;

public class QuesNewAnsListAdapter extends RecyclerView.Adapter {
    /**
     * Kept by reference from the constructor and may be null; getItemCount then reports 0, so no
     * bind runs on a null list.
     */
    private List<QuesNewAnsListBean.QuesNewAnsEntity> entities;
    private Context context;
    public QuesNewAnsListAdapter(Context context, List<QuesNewAnsListBean.QuesNewAnsEntity> dataList){
        this.context = context;
        this.entities = dataList;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int i) {
        return onCreateItemViewHolder(parent, i);
    }

    public QuesNewAnsViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.ques_new_ans_list_rv_item
                , parent, false);
        QuesNewAnsViewHolder viewHolder = new QuesNewAnsViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int i) {
        // The cast holds because onCreateItemViewHolder builds every holder this adapter returns.
        onBindItemViewHolder((QuesNewAnsViewHolder) holder, i);
    }

    public void onBindItemViewHolder(QuesNewAnsViewHolder holder, int i) {
        QuesNewAnsListBean.QuesNewAnsEntity entity = entities.get(i);
        holder.mTvAnsContent.setText(entity.getAnswer_content());

        // Without an avatar, any pending load is cancelled and the image left by a recycled row
        // is cleared.
        if (!TextUtils.isEmpty(entity.getAvatar())){
            // The avatar field holds a path that is appended to the image host to form the full
            // URL.
            Picasso.with(context)
                    .load("http://img.example" + entity.getAvatar())
                    .into(holder.mCivAnsAvatar);
        } else {
            Picasso.with(context).cancelRequest(holder.mCivAnsAvatar);
            holder.mCivAnsAvatar.setImageDrawable(null);
        }
        holder.mTvParentsName.setText(entity.getUsername());
        // answer_date is passed to DateUtil.formatDateTime unchanged, and the output format is
        // decided there.
        holder.mTvAnsDate.setText(DateUtil.formatDateTime(entity.getAnswer_date()));
    }

    @Override
    public int getItemCount() {
        return entities == null ? 0 : entities.size();
    }

    public class QuesNewAnsViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.tv_ans_content) TextView mTvAnsContent;
        @BindView(R.id.civ_ans_avatar) CircleImageView mCivAnsAvatar;
        @BindView(R.id.tv_parents_name) TextView mTvParentsName;
        @BindView(R.id.tv_ans_date) TextView mTvAnsDate;
        public QuesNewAnsViewHolder(View itemView) {
            super(itemView);
            // Fills the four @BindView fields through the matching ViewBinding class; a layout
            // that lacks any of the ids fails here, when the row is created.
            ButterKnife.bind(this, itemView);
        }
    }

}
