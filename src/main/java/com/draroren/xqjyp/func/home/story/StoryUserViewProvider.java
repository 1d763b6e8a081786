/*
 * Supplies the list row that shows one StoryUser's avatar and name. onCreateViewHolder inflates
 * the row and ButterKnife fills the holder's fields; onBindViewHolder writes the user's name and
 * starts an asynchronous avatar load into the circular image. Both overrides only delegate to the
 * protected createViewHolder and bindStoryUser.
 */
package com.draroren.xqjyp.func.home.story;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.draroren.xqjyp.R;
import com.draroren.xqjyp.entity.StoryUser;
import com.draroren.xqjyp.widget.CircleImageView;
import com.squareup.picasso.Picasso;

import me.drakeet.multitype.b;

/**
 * 评价的头部的评价人的头像供应者
 */

public class StoryUserViewProvider extends b<StoryUser, StoryUserViewProvider.ViewHolder> {

    @Override
    protected void onBindViewHolder(ViewHolder holder, StoryUser item) {
        bindStoryUser(holder, item);
    }

    @Override
    protected StoryUserViewProvider.ViewHolder onCreateViewHolder(LayoutInflater inflater, ViewGroup parent) {
        return createViewHolder(inflater, parent);
    }

    static class ViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.civ_parent)
        CircleImageView mCivParent;
        @BindView(R.id.tv_parent_name)
        TextView mTvParentName;

        ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }

    protected StoryUserViewProvider.ViewHolder createViewHolder(LayoutInflater inflater, ViewGroup parent) {
        // attachToRoot is false because the RecyclerView adds the row itself; parent is still
        // passed so the root's layout params are read against it.
        View root = inflater.inflate(R.layout.rate_record_rv_header, parent, false);
        return new StoryUserViewProvider.ViewHolder(root);
    }


    protected void bindStoryUser(StoryUserViewProvider.ViewHolder holder, StoryUser storyUser) {
        holder.mTvParentName.setText(storyUser.getUserName());
        // The avatar path from StoryUser is appended to a fixed host prefix, and the placeholder
        // shows while the image loads.
        Picasso.with(holder.mCivParent.getContext())
                .load("http://media.example" + storyUser.getUserAvatar())
                .placeholder(R.drawable.default_avatar)
                .into(holder.mCivParent);
    }
}
