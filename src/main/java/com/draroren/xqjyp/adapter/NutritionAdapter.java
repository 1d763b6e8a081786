/*
 * Lists nutrition articles in a RecyclerView, each row showing a title, an optional picture and a
 * formatted date, and opens the article's url in BaseH5WebActivity when the row is tapped. Rows
 * reuse the theme_story_rv_item layout, so onBindViewHolder hides its time header and delete
 * button and shows the second time label instead. Items are read from the list passed in, by
 * position, both at bind time and at click time.
 */
package com.draroren.xqjyp.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.draroren.xqjyp.R;
import com.draroren.xqjyp.activity.BaseH5WebActivity;
import com.draroren.xqjyp.entity.NutritionListBean;
import com.draroren.xqjyp.util.DateUtil;
import com.draroren.xqjyp.util.ViewUtils;
import com.squareup.picasso.Picasso;

import java.util.List;

public class NutritionAdapter extends RecyclerView.Adapter<NutritionAdapter.NutritionViewHolder> {
    private List<NutritionListBean.NutritionEntity> mDataList;
    private Context mContext;

    public NutritionAdapter(Context context, List<NutritionListBean.NutritionEntity> dataList) {
        this.mContext = context;
        this.mDataList = dataList;
    }

    @Override
    public NutritionViewHolder onCreateViewHolder(ViewGroup parent, final int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.theme_story_rv_item, parent, false);
        NutritionViewHolder holder = new NutritionViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(final NutritionViewHolder holder, final int position) {
        NutritionListBean.NutritionEntity nutritionEntity = mDataList.get(position);
        // Holders are recycled, so these visibilities are set on every bind rather than once at
        // creation.
        holder.mLlTime.setVisibility(View.GONE);
        holder.mImgDelete.setVisibility(View.GONE);
        holder.mTvNutritionTitle.setText(nutritionEntity.getTitle());
        // Throws if pic_path is null. A blank path skips loading and clears the recycled image view.
        if (!TextUtils.isEmpty(nutritionEntity.getPic_path().trim())) {
            Picasso.with(mContext)
                    .load("http://media.example" + nutritionEntity.getPic_path())
                    .into(holder.mIvNutritionPic);
            // setViewSize runs only when a picture is loaded; the blank-path branch leaves the
            // view's size untouched.
            ViewUtils.setViewSize(mContext,holder.mIvNutritionPic,1,0.5f);
        } else {
            // Cancelling first stops an earlier request for this recycled view from filling it
            // after it has been cleared.
            Picasso.with(mContext).cancelRequest(holder.mIvNutritionPic);
            holder.mIvNutritionPic.setImageDrawable(null);
        }

        holder.mTvTime.setVisibility(View.VISIBLE);
        holder.mTvTime.setText(DateUtil.formatDate(nutritionEntity.getAddtime()));
        holder.mLlItemGroup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                com.orhanobut.logger.Logger.d("item adapter \u88ab\u70b9\u51fb\u4e86\uff01\uff01\uff01\uff01\uff01\uff01\uff01\uff01\uff01\uff01\uff01\uff01\uff01\uff01\uff01\uff01\uff01\uff01\uff01\uff01", new Object[0]);
                // The entity is read again by the position captured at bind time, so the click
                // opens whatever item sits at that index when tapped.
                NutritionListBean.NutritionEntity nutritionEntity = mDataList.get(position);
                // The web screen receives the item's url and title as extras under the keys url
                // and title.
                Intent showNutritionIntent = new Intent(mContext, BaseH5WebActivity.class);
                showNutritionIntent.putExtra("url", nutritionEntity.getUrl());
                showNutritionIntent.putExtra("title", nutritionEntity.getTitle());
                mContext.startActivity(showNutritionIntent);
            }
        });

    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so the adapter can be built before any data arrives.
        return mDataList==null ? 0 : mDataList.size();
    }


    public static class NutritionViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.ll_theme_story_time)
        LinearLayout mLlTime;
        @BindView(R.id.tv_theme_story_theme)
        TextView mTvNutritionTitle;
        @BindView(R.id.img_theme_story_delete)
        Button mImgDelete;
        @BindView(R.id.iv_theme_story_pic)
        ImageView mIvNutritionPic;
        @BindView(R.id.tv_theme_story_time_2)
        TextView mTvTime;
        @BindView(R.id.ll_item_group)
        LinearLayout mLlItemGroup;

        NutritionViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }
    }
}
