/*
 * Adapter that lists StoryBean entries in a RecyclerView using story_lv_item rows. Each row has a
 * cover, title, publisher, date and an action button whose label depends on the mode chosen at
 * construction. Each bind first clears the recycled row with resetHolder, then fills it. It then
 * attaches listeners that report the bound position to the delete listener (with the story id) and
 * to the optional click listener. addStory appends to the caller's list under a private lock and
 * notifies the insertion, and getDataList hands that live list back.
 */
package com.draroren.xqjyp.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.draroren.xqjyp.R;
import com.draroren.xqjyp.entity.StoryBean;
import com.draroren.xqjyp.util.DateUtil;
import com.draroren.xqjyp.util.ViewUtils;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/**
 * 家园故事
 */
public class StoryAdapter extends RecyclerView.Adapter<StoryAdapter.StoryViewHolder> {
    private Context context;
    private ArrayList<StoryBean> dataList;
    /**
     * Guards appends made through addStory.
     */
    private final Object lock = new Object();
    /**
     * Mode 0 labels the action button as delete and mode 1 as add to baby story. Any other value
     * leaves the label empty, because resetHolder has already cleared it.
     */
    private int mode;
    private OnItemDeleteListener deleteListener;
    private OnItemClickListener clickListener;

    public StoryAdapter(Context context, ArrayList<StoryBean> dataList, int mode) {
        this.context = context;
        this.dataList = dataList;
        this.mode = mode;
    }

    @Override
    public StoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.story_lv_item, parent, false);
        StoryViewHolder holder = new StoryViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(final StoryViewHolder holder, final int position) {
        final StoryBean story = dataList.get(position);
        resetHolder(holder);// 视图复用的重置操作
        // 0: delete mode, 1: add mode
        switch (mode) {
            case 0:
                holder.deleteButton.setText(R.string.delete);
                break;
            case 1:
                holder.deleteButton.setText(R.string.add_to_baby_story);
                break;
        }
        // The cover gets width and height factors of 1 and 0.5 on every bind.
        ViewUtils.setViewSize(context, holder.cover, 1f, 0.5f);
        Picasso.with(context)
                .load(story.getImage())
                .placeholder(R.drawable.story_default)
                .into(holder.cover);
        holder.title.setText(story.getTitle());
        holder.publisher.setText(story.getPublisher());
        // The date value is converted to a string before DateUtil formats it.
        holder.date.setText(DateUtil.formatDate(story.getDate() + ""));

        // One button carries both the delete and the add action. deleteListener is read at click
        // time, so a listener set after binding still receives taps.
        holder.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (deleteListener != null) {
                    deleteListener.onItemDelete(position, story.getId());
                }
            }
        });

        // Row listeners are attached only if a click listener exists at bind time. Rows bound
        // before it was set get them only when they are bound again.
        if (clickListener != null) {
            holder.rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    clickListener.onItemClick(holder.rootView, position);
                }
            });

            holder.rootView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    clickListener.onItemLongClick(holder.rootView, position);
                    // Returning false leaves the long press unconsumed.
                    return false;
                }
            });
        }

    }

    @Override
    public int getItemCount() {
        return dataList.size();
    }

    public interface OnItemDeleteListener {
        void onItemDelete(int position, int storyId);
    }

    public void setOnItemDeleteListener(OnItemDeleteListener onItemDelete) {
        this.deleteListener = onItemDelete;
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
        void onItemLongClick(View view, int position);
    }

    public void setOnItemClickListener(OnItemClickListener mOnItemClickLitener) {
        this.clickListener = mOnItemClickLitener;
    }

    /**
     * Clears every bound field so a reused row shows nothing from its previous story until the new
     * values are set. It is protected so a subclass can extend it.
     */
    protected void resetHolder(StoryViewHolder holder) {
        holder.deleteButton.setText(null);
        holder.cover.setImageDrawable(null);
        holder.title.setText(null);
        holder.publisher.setText(null);
        holder.date.setText(null);
    }

    /**
     * 向当前数据列表添加一项
     *
     * @param object The object to add
     * @return True if the content of the collection was changed and false
     * otherwise.
     */
    public boolean addStory(StoryBean object) {
        // lastIndex is the size before adding, which equals the new item's index; for example,
        // with 3 stories it is 3. Only a successful add is notified, so RecyclerView animates a
        // single insert instead of refreshing the whole list.
        synchronized (lock) {
            int lastIndex = dataList.size();
            boolean added = dataList.add(object);
            if (added) {
                // 插入动画
                notifyItemInserted(lastIndex);
            }
            return added;
        }
    }

    /**
     * Returns the adapter's own list, not a copy. Changes made through it need a notify call from
     * the caller before they show up.
     */
    public ArrayList<StoryBean> getDataList() {
        return dataList;
    }

    public static class StoryViewHolder extends RecyclerView.ViewHolder {
        /**
         * Kept so binding can attach click and long-click listeners to the whole row.
         */
        public final View rootView;
        public ImageView cover;// 封面
        public TextView title;
        public TextView publisher;
        public TextView date;
        public TextView deleteButton;// 删除按钮

        public StoryViewHolder(View convertView) {
            super(convertView);
            rootView = convertView;
            cover = (ImageView) convertView.findViewById(R.id.iv_cover);
            title = (TextView) convertView.findViewById(R.id.tv_title);
            publisher = (TextView) convertView.findViewById(R.id.tv_publisher);
            date = (TextView) convertView.findViewById(R.id.tv_date);
            deleteButton = (TextView) convertView.findViewById(R.id.tv_delete);
        }
    }
}
