/*
 * Lists questions as RecyclerView rows with a title, optional content, the asking parent's avatar
 * and name, and a formatted date. onCreateViewHolder inflates a row into a QuesNewQuesViewHolder
 * whose fields ButterKnife binds. onBindViewHolder fills them from the entity at the same position
 * and hides the content line when a question has none. A null list yields no rows.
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
import com.draroren.xqjyp.entity.QuesNewQuesListBean;
import com.draroren.xqjyp.util.DateUtil;
import com.draroren.xqjyp.widget.CircleImageView;
import com.squareup.picasso.Picasso;

import java.util.List;

public class QuesNewQuesListAdapter extends RecyclerView.Adapter {

    /**
     * Kept by reference and possibly null; getItemCount turns a null list into 0 rows.
     */
    private List<QuesNewQuesListBean.QuesNewQuesEntity> entities;
    private Context context;
    public QuesNewQuesListAdapter(Context context, List<QuesNewQuesListBean.QuesNewQuesEntity> dataList){
        this.context = context;
        this.entities = dataList;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int i) {
        return onCreateItemViewHolder(parent, i);
    }

    public QuesNewQuesViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.ques_new_ques_list_rv_item
                , parent, false);
        QuesNewQuesViewHolder viewHolder = new QuesNewQuesViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int i) {
        // The cast holds because onCreateItemViewHolder builds every holder of this adapter.
        onBindItemViewHolder((QuesNewQuesViewHolder) holder, i);
    }

    public void onBindItemViewHolder(QuesNewQuesViewHolder holder, int i) {
        QuesNewQuesListBean.QuesNewQuesEntity entity = entities.get(i);
        // With no avatar, the image of a recycled row is cleared.
        if(!TextUtils.isEmpty(entity.getParentsavatar())){
            // The stored avatar is a path that is joined to the image host to make the URL.
            Picasso.with(context)
                    .load("http://img.example" + entity.getParentsavatar())
                    .into(holder.mCivParentsAvatar);
        } else {
            Picasso.with(context).cancelRequest(holder.mCivParentsAvatar);
            holder.mCivParentsAvatar.setImageDrawable(null);
        }
        holder.mTvQuesTitle.setText(entity.getTitle());
        // Both branches set visibility, since a row hidden for an empty question must be shown
        // again when it is recycled for a question with content.
        if ( TextUtils.isEmpty(entity.getContent())){
            holder.mTvQuesContent.setVisibility(View.GONE);
        }else {
            holder.mTvQuesContent.setVisibility(View.VISIBLE);
            holder.mTvQuesContent.setText(entity.getContent());
        }
        holder.mTvParentsName.setText(entity.getParentsname());
        holder.mTvQuesDate.setText(DateUtil.formatDateTime(entity.getDate()));
    }

    @Override
    public int getItemCount() {
        return entities == null ? 0 : entities.size();
    }

    public static class QuesNewQuesViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.tv_ques_title) TextView mTvQuesTitle;
        @BindView(R.id.tv_ques_content) TextView mTvQuesContent;
        @BindView(R.id.civ_parents_avatar) CircleImageView mCivParentsAvatar;
        @BindView(R.id.tv_parents_name) TextView mTvParentsName;
         @BindView(R.id.tv_ques_date) TextView mTvQuesDate;
        public QuesNewQuesViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }
}
