/*
 * Shows one row for each story a parent recorded: the same parent avatar on every row, plus the
 * story title and its date. Tapping a row opens StoryPlayerActivity for that story. Method b
 * inflates rate_record_rv_item into a ViewHolder, and method a stores the item in the holder and
 * fills its views. The click listener is set once when the holder is created and reads
 * holder.detail at tap time, so each rebind with a new item redirects taps to that item.
 */
package com.draroren.xqjyp.func.home.story;

import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.orhanobut.logger.Logger;
import com.draroren.xqjyp.R;
import com.draroren.xqjyp.activity.StoryPlayerActivity;
import com.draroren.xqjyp.entity.StoryUserStoryListDetail;
import com.draroren.xqjyp.util.DateUtils;
import com.draroren.xqjyp.widget.CircleImageView;
import com.squareup.picasso.Picasso;

import me.drakeet.multitype.b;

public class StoryUserStoryListDetailViewProvider extends b<StoryUserStoryListDetail, StoryUserStoryListDetailViewProvider.ViewHolder> {
    /**
     * One avatar path, given by the creator, shared by all rows and appended to the fixed server
     * prefix.
     */
    private String parentAvatarPath;

    public StoryUserStoryListDetailViewProvider(String parentAvatarPath) {
        this.parentAvatarPath = parentAvatarPath;
    }

    @NonNull
    @Override
    protected ViewHolder b(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        View root = inflater.inflate(R.layout.rate_record_rv_item, parent, false);
        return new ViewHolder(root);
    }
    @Override
    protected void a(@NonNull ViewHolder holder, @NonNull final StoryUserStoryListDetail storyUserStoryListDetail) {
        // Must be set on each bind, because the click listener in the holder reads this field to
        // know which story to open.
        holder.detail = storyUserStoryListDetail;
        Picasso.with(holder.mIvParentAvatar.getContext())
                .load("http://app.example" + parentAvatarPath)
                .placeholder(R.drawable.default_avatar)
                .into(holder.mIvParentAvatar);
        holder.mTvStoryName.setText(storyUserStoryListDetail.getTitle());
        holder.mTvStoryTime.setText(DateUtils.formatMillis(storyUserStoryListDetail.getAddtime(), "yyyy-MM-dd"));
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        /**
         * Filled by each bind and read by the click listener, so it holds the item currently shown
         * in this recycled row.
         */
        private StoryUserStoryListDetail detail;

        @BindView(R.id.iv_parent_avatar)
        CircleImageView mIvParentAvatar;
        @BindView(R.id.tv_story_name)
        TextView mTvStoryName;
        @BindView(R.id.tv_story_time)
        TextView mTvStoryTime;

        ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Logger.d("onclick");
                    Intent intent = new Intent(v.getContext(), StoryPlayerActivity.class);
                    // The player receives the video path joined to the server prefix, together
                    // with the title, the content and a back label taken from the parent_detail
                    // string.
                    intent.putExtra("url", "http://app.example" + detail.getVideo_path());   // 将要播放的视频的路径存储到intent中
                    intent.putExtra("title", detail.getTitle());
                    intent.putExtra("content", detail.getContent());
                    intent.putExtra("back", v.getContext().getResources().getString(R.string.parent_detail));
                    v.getContext().startActivity(intent);
                }
            });
        }
    }
}
