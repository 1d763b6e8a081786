/*
 * Adapter that shows theme stories in a RecyclerView, one theme_story_rv_item row per
 * ThemeStoryEntity, with its time, theme text, a picture and a delete button. onBindViewHolder
 * fills the row and wires the delete button to OnDeleteClickListener with the bound position. The
 * holder itself handles taps on the whole row and passes its current position to
 * OnItemClickListener. Both listeners are set after construction through their setters and are
 * called directly when tapped.
 */
package com.draroren.xqjyp.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.draroren.xqjyp.R;
import com.draroren.xqjyp.entity.ThemeStoryBean;
import com.draroren.xqjyp.util.DateUtil;
import com.draroren.xqjyp.util.ViewUtils;
import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * 主题故事的适配器
 */
public class ThemeStoryAdapter extends RecyclerView.Adapter<ThemeStoryAdapter.ThemeStoryViewHolder> {
    private Context context;
    /**
     * May be null, in which case getItemCount reports no rows.
     */
    private List<ThemeStoryBean.ThemeStoryEntity> themes;
    private OnItemClickListener itemClickListener;
    private OnDeleteClickListener deleteListener;

    public ThemeStoryAdapter(Context context, List<ThemeStoryBean.ThemeStoryEntity> themes) {
        this.context = context;
        this.themes = themes;
    }

    @Override
    public ThemeStoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.theme_story_rv_item, parent, false);
        ThemeStoryViewHolder viewHolder = new ThemeStoryViewHolder(itemView);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ThemeStoryViewHolder holder, final int position) {
        ThemeStoryBean.ThemeStoryEntity themeStoryEntity = themes.get(position);
        // add_time is converted to a string before DateUtil formats it as a time.
        holder.time.setText(DateUtil.formatTime(themeStoryEntity.getAdd_time() + ""));
        holder.theme.setText(themeStoryEntity.getTheme());
        // The picture path is relative and is appended to the server host; with an empty path a
        // recycled row's picture is cleared.
        if (!TextUtils.isEmpty(themeStoryEntity.getPicurl())) {
            Picasso.with(context).load("http://story-server.example" + themeStoryEntity.getPicurl()).into(holder.picture);
            // The picture gets width and height factors of 1 and 1/2, but only when one is loaded.
            ViewUtils.setViewSize(context, holder.picture, 1f, 1 / 2f);
        } else {
            Picasso.with(context).cancelRequest(holder.picture);
            holder.picture.setImageDrawable(null);
        }
        // A new listener is set on every bind, so a recycled row reports the position it was last
        // bound to.
        holder.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteListener.onDeleteClick(v, position);
            }
        });
    }

    @Override
    public int getItemCount() {
        return themes == null ? 0 : themes.size();
    }

    /**
     * Finds its child views once and registers itself as the click handler for the whole row.
     */
    class ThemeStoryViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView time;
        TextView theme;
        FrameLayout deleteButton;
        ImageView picture;
        LinearLayout seeAllLayout;

        public ThemeStoryViewHolder(View convertView) {
            super(convertView);
            time = (TextView) convertView.findViewById(R.id.tv_theme_story_time);
            theme = (TextView) convertView.findViewById(R.id.tv_theme_story_theme);
            deleteButton = (FrameLayout) convertView.findViewById(R.id.btn_theme_story_delete);
            picture = (ImageView) convertView.findViewById(R.id.iv_theme_story_pic);
            seeAllLayout = (LinearLayout) convertView.findViewById(R.id.ll_theme_story_click_see_all);
            convertView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // getPosition reads the row's position at the moment of the tap.
            itemClickListener.onItemClick(v, getPosition());
        }
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    public interface OnDeleteClickListener {
        void onDeleteClick(View view, int position);
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.itemClickListener = onItemClickListener;
    }

    public void setOnDeleteClickListener(OnDeleteClickListener onDeleteClickListener) {
        this.deleteListener = onDeleteClickListener;
    }
}
