/*
 * Binds comments to RecyclerView rows. Each row shows the author name, the detail rendered as
 * HTML, an avatar, a date and a delete button, and image rows add a picture grid. getItemViewType
 * picks the image layout when getChildpic() is non-null and non-empty, and the text layout
 * otherwise. ImageViewHolder extends TextViewHolder, so one cast fills the shared fields and only
 * image rows get the grid. Delete taps go to the caller's OnItemDeleteListener, and picture taps
 * open ChildPhotoDetail.
 */
package com.draroren.xqjyp.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.draroren.xqjyp.R;
import com.draroren.xqjyp.activity.ChildPhotoDetail;
import com.draroren.xqjyp.entity.Comment;
import com.draroren.xqjyp.entity.PictureBean;
import com.draroren.xqjyp.util.DateUtil;
import com.draroren.xqjyp.widget.CircleImageView;
import com.draroren.xqjyp.widget.NoScrollGridView;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class CommentsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public enum ITEM_TYPE {
        ITEM_TYPE_TEXT,
        ITEM_TYPE_IMAGE,
    }

    private Context mContext;
    private List<Comment> mComments;
    private List<Comment> mEmptyComments = new ArrayList<>();
    private OnItemDeleteListener mItemDeleteListener;

    /**
     * Only swaps the list reference and sends no change notice, so the caller must call
     * notifyDataSetChanged.
     */
    public void setComments(List<Comment> comments) {
        mComments = comments;
    }

    /**
     * Uses the row position as the id, so ids shift when rows are removed.
     */
    public long getItemId(int position) {
        return (long) position;
    }

    /**
     * Clears a recycled row before it is bound again. For image rows it drops the picture adapter,
     * so the null check in onBindViewHolder always builds a new CommentPicAdapter with the current
     * comment's pictures.
     */
    protected void resetHolder(RecyclerView.ViewHolder holder) {
        TextViewHolder cHolder = (TextViewHolder) holder;
        cHolder.nameView.setText(null);
        cHolder.contentView.setText(null);
        cHolder.avatarView.setImageDrawable(null);
        cHolder.dateView.setText(null);
        if (holder instanceof ImageViewHolder) {
            ImageViewHolder imgsHolder = (ImageViewHolder) holder;

            imgsHolder.picAdapter = null;
            imgsHolder.picGrid.setAdapter(null);
        }
    }

    public CommentsAdapter(Context context, List<Comment> comments) {
        mContext = context;
        mComments = comments;
    }

    public void setOnItemDeleteListener(OnItemDeleteListener itemDeleteListener) {
        mItemDeleteListener = itemDeleteListener;
    }

    @Override
    public int getItemCount() {
        return mComments.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        //数据填充到viewholder
        resetHolder(holder);

        final Comment e = mComments.get(position);

        TextViewHolder cHolder = (TextViewHolder) holder;
        cHolder.nameView.setText(e.getTeacherName());
        cHolder.contentView.setText(Html.fromHtml(e.getDetail()));
        Picasso.with(mContext)
                .load(e.getAvartar())
                .placeholder(R.drawable.default_avatar)
                .into(cHolder.avatarView);
        cHolder.dateView.setText(DateUtil.formatDate(e.getDate()));
        //删除点击事件
        cHolder.deleteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // setOnItemDeleteListener must have been called before any delete tap. The
                // listener receives the comment itself, not its position.
                mItemDeleteListener.onItemDelete(v, e);
            }
        });

        ArrayList<String> picList = new ArrayList<>();

        // Skips null entries and entries without a source, and stops at nine. For example, 12
        // valid pictures give a list of the first 9.
        if (e.getChildpic() != null) {
            for (PictureBean bean : e.getChildpic()) {
                if (bean == null || bean.getIsrc() == null) continue;
                picList.add(bean.getIsrc());

                // at most nine pictures are shown
                if (picList.size() == 9) {
                    break;
                }
            }
        }

        if (holder instanceof ImageViewHolder) {
            ImageViewHolder imgsHolder = (ImageViewHolder) holder;
            if (imgsHolder.picAdapter == null) {
                imgsHolder.picAdapter = new CommentPicAdapter(mContext, picList, -1);
                imgsHolder.picGrid.setAdapter(imgsHolder.picAdapter);
            }

            // The column count uses the full getChildpic() size, not picList: 1 to 4 entries give
            // 2 columns and 5 or more give 3. So 12 pictures show 9 in 3 columns.
            if (e.getChildpic().size() <= 4) {
                imgsHolder.picGrid.setNumColumns(2);
            } else {
                imgsHolder.picGrid.setNumColumns(3);
            }

            //图片点击事件
            imgsHolder.picGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    Intent intent = new Intent(mContext, ChildPhotoDetail.class);
                    // The whole picture list reaches the detail screen through a static field set
                    // just before the start, and the tapped grid index is passed as "position".
                    ChildPhotoDetail.pictures = e.getChildpic();
                    intent.putExtra("position", position);
                    mContext.startActivity(intent);
                }
            });
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Ordinal 1 (image) applies only when there is at least one picture entry; a null or empty
        // list gives ordinal 0 (text).
        return mComments.get(position).getChildpic() != null ?
                (mComments.get(position).getChildpic().size() > 0 ?
                        ITEM_TYPE.ITEM_TYPE_IMAGE.ordinal() : ITEM_TYPE.ITEM_TYPE_TEXT.ordinal()) : ITEM_TYPE.ITEM_TYPE_TEXT.ordinal();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == ITEM_TYPE.ITEM_TYPE_IMAGE.ordinal()) {
            return new ImageViewHolder(LayoutInflater.from(mContext).inflate(R.layout.common_imgs_lv_item, parent, false));
        }
        return new TextViewHolder(LayoutInflater.from(mContext).inflate(R.layout.common_text_lv_item, parent, false));
    }

    /**
     * Holds the views shared by both layouts. The constructor shows the delete button and hides
     * the divider, favourite toggle and comment icon, which onBindViewHolder never sets.
     */
    public static class TextViewHolder extends RecyclerView.ViewHolder {
        TextView nameView;
        TextView contentView;
        CircleImageView avatarView;
        TextView dateView;
        TextView deleteView;
        View lineView;
        ToggleButton favouriteToggle;
        ImageView commentView;

        public TextViewHolder(View convertView) {
            super(convertView);
            nameView = (TextView) convertView.findViewById(R.id.parents_name);
            contentView = (TextView) convertView.findViewById(R.id.notice_lastmsg);
            avatarView = (CircleImageView) convertView.findViewById(R.id.parents_avatar);
            dateView = (TextView) convertView.findViewById(R.id.notice_date);
            deleteView = (TextView) convertView.findViewById(R.id.tv_delete);

            deleteView.setVisibility(View.VISIBLE);

            commentView = (ImageView) convertView.findViewById(R.id.iv_comment);
            favouriteToggle = (ToggleButton) convertView.findViewById(R.id.iv_favourite);
            lineView = itemView.findViewById(R.id.line_comment);

            lineView.setVisibility(View.GONE);
            favouriteToggle.setVisibility(View.GONE);
            commentView.setVisibility(View.GONE);
        }
    }

    /**
     * Adds the picture grid and its adapter to the shared views, and hides the enter label.
     */
    public static class ImageViewHolder extends TextViewHolder {
        TextView enterView;
        NoScrollGridView picGrid;
        CommentPicAdapter picAdapter;

        public ImageViewHolder(View convertView) {
            super(convertView);
            enterView = (TextView) convertView.findViewById(R.id.tv_enter);
            picGrid = (NoScrollGridView) convertView.findViewById(R.id.gv_pic);

            enterView.setVisibility(View.GONE);
        }
    }

    public interface OnItemDeleteListener {
        void onItemDelete(View view, Comment e);
    }
}
