/*
 * Shows a list of CircleItem posts in a RecyclerView and gives each row a text, image or video
 * layout. getItemViewType picks the layout from whether the item has a picture list and a video
 * path. onCreateViewHolder inflates the matching holder, and every holder extends GrowthHolder.
 * onBindViewHolder first clears recycled state through resetHolder, then fills the shared header,
 * like and comment views, then the image-grid or video parts. Likes, comment send and long-press,
 * the delete/add label and the enter link are passed to listeners given through the setters, while
 * photo taps, video play and "more comments" start activities directly.
 */
package com.draroren.xqjyp.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.draroren.xqjyp.R;
import com.draroren.xqjyp.activity.ChildPhotoDetail;
import com.draroren.xqjyp.activity.DynamicDetailActivity;
import com.draroren.xqjyp.activity.ParentSchoolDetailActivity;
import com.draroren.xqjyp.entity.CircleItem;
import com.draroren.xqjyp.entity.PictureBean;
import com.draroren.xqjyp.util.DateUtil;
import com.draroren.xqjyp.util.ViewUtils;
import com.draroren.xqjyp.widget.CircleImageView;
import com.draroren.xqjyp.widget.CommentDialog;
import com.draroren.xqjyp.widget.CommentListView;
import com.draroren.xqjyp.widget.NoScrollGridView;
import com.draroren.xqjyp.widget.PraiseListView;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class GrowthMultiAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private ArrayList<CircleItem> items;
    /**
     * These listeners stay null until their setters run. The click handlers built in
     * onBindViewHolder read the fields at click time, so a listener set after binding still gets
     * the events.
     */
    private OnMoreClickListener addListener;
    private OnItemClickListener enterListener;
    private OnLikeClickListener favouriteListener;
    private OnCommentActionListener commentListener;

    public GrowthMultiAdapter(Context context, ArrayList<CircleItem> items) {
        this.context = context;
        this.items = items;
    }


    @Override
    public int getItemCount() {
        // A null list is treated as empty and gives zero rows instead of failing.
        return items == null ? 0 : items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // If the picture list is null the row is text; otherwise a non-empty video path makes it
        // video, and anything else is image. For example, an item with three pictures and video
        // path "" gives ITEM_TYPE_IMAGE.ordinal() = 1.
        return items.get(position).getChildpic() == null ? ITEM_TYPE.ITEM_TYPE_TEXT.ordinal() : !items.get(position).getVideoPath().equals("") ? ITEM_TYPE.ITEM_TYPE_VEDIO.ordinal() : ITEM_TYPE.ITEM_TYPE_IMAGE.ordinal();
    }

    /**
     * Only the ordinals are used as view-type ints. getItemViewType and onCreateViewHolder both
     * compare ordinals, so reordering the constants changes the ints on both sides together.
     */
    public enum ITEM_TYPE {
        ITEM_TYPE_TEXT,
        ITEM_TYPE_IMAGE,
        ITEM_TYPE_VEDIO,
        ITEM_TYPE_AUDIO
    }

    /**
     * isCommented true means a long-press on an existing comment: content is null and comment is
     * that entry. false means new text from the dialog: content is the typed text and comment is
     * null.
     */
    public interface OnCommentActionListener {
        public void onCommentAction(CircleItem items, int position,
                              String content, boolean isCommented,
                              CircleItem.Comment comment);
    }

    public interface OnLikeClickListener {
        public void onLikeClick(CircleItem item, boolean isFavourite, int position);
    }


    public interface OnItemClickListener {
        public void onItemClick(int position, CircleItem item);
    }

    /**
     * Gets the post together with its addTime and typeId, whatever label the delete view shows.
     */
    public interface OnMoreClickListener {
        public void onMoreClick(CircleItem item, long time, int typeId);
    }

    public void setOnLikeClickListener(OnLikeClickListener onItemFavourite) {

        this.favouriteListener = onItemFavourite;
    }

    public void setOnCommentActionListener(OnCommentActionListener onItemComment) {
        this.commentListener = onItemComment;
    }

    public void setOnMoreClickListener(OnMoreClickListener onItemAdd) {
        this.addListener = onItemAdd;
    }

    public void setOnItemClickListener(OnItemClickListener onItemEnter) {
        this.enterListener = onItemEnter;
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {

        // Runs before anything is bound. For image rows it drops the cached grid adapter, so the
        // check further down builds a fresh one for this item instead of showing the recycled
        // row's pictures.
        resetHolder(holder);


        final CircleItem growth = items.get(position);

        // The cast holds because every holder made by onCreateViewHolder is a GrowthHolder
        // subclass.
        final GrowthHolder cHolder = (GrowthHolder) holder;


        cHolder.nameView.setText(growth.getUserName());

        // The literal string "null" is treated like a missing caption, so a server value of "null"
        // is hidden rather than shown.
        if (growth.getCaption() == null || growth.getCaption().equals("") || growth.getCaption().equals("null")) {
            cHolder.captionView.setVisibility(View.GONE);
        } else {
            cHolder.captionView.setVisibility(View.VISIBLE);
        }


        // is_likes of 1 picks the selected heart icon. Any other value shows the unselected one.
        cHolder.favouriteButton.setBackgroundResource(growth.getIs_likes() == 1 ? R.drawable.icon_favourite_s : R.drawable.icon_favourite_n);

        //清空评论，点赞
        cHolder.commentLine.setVisibility(View.GONE);

        // The divider line ends up visible when there are comments or likes. Each branch only
        // hides it if the other list is empty too, so likes without comments still keep it shown.
        if(growth.isHasComments()){
            cHolder.commentList.setCommentNum(growth.getComment_nums());
            cHolder.commentList.setDatas(growth.getComment_list());
            cHolder.commentList.setOnCommentMoreListener(new CommentListView.OnCommentMoreListener() {
                @Override
                public void onMoreClick(View view) {
                    Intent intent=new Intent(context,DynamicDetailActivity .class);
                    intent.putExtra("growth",growth);
                    context.startActivity(intent);
                }
            });
            cHolder.commentList.setOnItemLongClickListener(new CommentListView.OnItemLongClickListener() {
                @Override
                public void onItemLongClick(int itemPosition) {
                    if (commentListener != null) {
                        // itemPosition indexes comment_list directly. position is the adapter
                        // position captured when this row was bound.
                        commentListener.onCommentAction(growth, position, null, true, growth.getComment_list().get(itemPosition));
                    }
                }
            });
            cHolder.commentList.setVisibility(View.VISIBLE);
            cHolder.commentLine.setVisibility(View.VISIBLE);
        }else{
            cHolder.commentList.setVisibility(View.GONE);
            if(!growth.isHasLikes()){
                cHolder.commentLine.setVisibility(View.GONE);
            }
        }

        if(growth.isHasLikes()){
            cHolder.likesList.setDatas(growth.getLikes_list());
            cHolder.likesList.setVisibility(View.VISIBLE);
            cHolder.commentLine.setVisibility(View.VISIBLE);
        }else{
            cHolder.likesList.setVisibility(View.GONE);
            if(!growth.isHasComments()){
                cHolder.commentLine.setVisibility(View.GONE);
            }
        }

        cHolder.captionView.setText(growth.getCaption());

        Picasso.with(context).load(growth.getAvatar()).placeholder(R.drawable.default_avatar).into(cHolder.avatarView);
        // The class picture path is relative and gets the fixed server base put in front of it.
        // Unlike the avatar, it loads with no placeholder.
        Picasso.with(context).load("http://server.example" + growth.getClassPicPath()).into(cHolder.classPicView);


        // addTime is turned into a string by concatenation before DateUtil formats it.
        cHolder.dateView.setText(DateUtil.formatDateTime(growth.getAddTime() + ""));

        //点赞、评论

        //--发送评论
        cHolder.commentDialog.setOnSendListener(new CommentDialog.OnSendListener() {
            @Override
            public void onSend(String content) {
                // The dialog is dismissed only after the callback returns. A callback that throws
                // leaves the dialog open.
                commentListener.onCommentAction(growth, position, content, false, null);
                cHolder.commentDialog.dismiss();
            }
        });
        //--end

        //--添加到宝宝笔记
        switch (growth.getIsDelete()) {
            // 1 shows the delete label, 2 shows the add-to-baby-note label and 0 hides the view.
            // Any other value keeps whatever text and visibility the recycled view last had,
            // because resetHolder does not touch deleteView.
            case 1:
                cHolder.deleteView.setVisibility(View.VISIBLE);
                cHolder.deleteView.setText(R.string.delete);
                break;
            case 2:
                cHolder.deleteView.setVisibility(View.VISIBLE);
                cHolder.deleteView.setText(R.string.add_to_baby_note);
                break;
            case 0:
                cHolder.deleteView.setVisibility(View.GONE);
                break;
        }
        cHolder.deleteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (addListener != null) {
                    // The same callback fires for both labels. The receiver tells the delete and
                    // add cases apart by the item's fields.
                    addListener.onMoreClick(growth, growth.getAddTime(),growth.getTypeId());
                }

            }
        });
        //--end


        //--评论按钮
        cHolder.commentIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cHolder.commentDialog.show();
            }
        });


        //--点赞功能
        cHolder.favouriteButton.setOnCheckedChangeListener(new ToggleButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // b is the toggle's new checked state. The listener is replaced on each bind, so
                // it always reports the current row's item and position.
                if (favouriteListener != null) {
                    favouriteListener.onLikeClick(growth, b, position);
                }
            }
        });
        //点赞、评论end
        ArrayList<String> picList = new ArrayList<>();
        if (growth.getChildpic() != null) {
            // at most 9 pictures are shown
            for (PictureBean bean : growth.getChildpic()) {
                // Null beans and beans without a source are skipped, and the loop stops at nine.
                // For example, 12 pictures with one null source give the first nine valid sources.
                if (null == bean || null == bean.getIsrc()) continue;
                picList.add(bean.getIsrc());
                if (picList.size() == 9) break;
            }
        }

        if (holder instanceof ImageHolder) {

            final ImageHolder imgsHolder = (ImageHolder) holder;
            if (imgsHolder.picAdapter == null) {
                // The adapter gets the filtered sources and the full picture count. getChildpic()
                // is non-null here because the image type is only chosen when the picture list
                // exists.
                imgsHolder.picAdapter = new CommentPicAdapter(context, picList, growth.getChildpic().size());
                imgsHolder.imageGrid.setAdapter(imgsHolder.picAdapter);
            }
            // Up to four pictures use two columns (4 gives a 2x2 grid), and five to nine use
            // three.
            if (picList.size() <= 4) {
                imgsHolder.imageGrid.setNumColumns(2);
            } else {
                imgsHolder.imageGrid.setNumColumns(3);
            }
            imgsHolder.enterView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (enterListener != null)
                        enterListener.onItemClick(position, growth);
                }
            });
            imgsHolder.imageGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int gvPostion, long id) {
                    Intent intent = new Intent(context, ChildPhotoDetail.class);
                    // The full picture list goes to the detail screen through a static field set
                    // just before startActivity. Only the tapped grid index goes in the intent.
                    ChildPhotoDetail.pictures = growth.getChildpic();
                    intent.putExtra("position", gvPostion);
                    context.startActivity(intent);
                }

            });
        }

        if (holder instanceof VideoHolder) {
            VideoHolder vHolder = (VideoHolder) holder;
            // The frame and the thumbnail are sized with the same two ratios, so the thumbnail
            // fills the frame.
            ViewUtils.setViewSize(context, vHolder.videoLayout, 0.7125f, 0.3975f);
            ViewUtils.setViewSize(context, vHolder.videoThumb, 0.7125f, 0.3975f);
            if (growth.getChildpic() != null && growth.getChildpic().size() != 0) {
                Picasso.with(context).load(growth.getChildpic().get(0).getIsrc()).into(vHolder.videoThumb);
            } else {
                // Cancelling first stops an earlier load aimed at this recycled ImageView from
                // arriving after it has been cleared.
                Picasso.with(context).cancelRequest(vHolder.videoThumb);
                vHolder.videoThumb.setImageDrawable(null);
            }
            vHolder.playButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //将视频地址传过去
                    Intent mediaIntent = new Intent(context, ParentSchoolDetailActivity.class);
                    // The video path is relative and gets the server base put in front. The
                    // caption and a fixed title go along as extras for the player screen.
                    mediaIntent.putExtra("url", "http://server.example" + growth.getVideoPath());
                    mediaIntent.putExtra("content", growth.getCaption());
                    mediaIntent.putExtra("title", "记事视频");
                    context.startActivity(mediaIntent);
                }
            });
        }
    }

    /**
     * Clears only text, images and the divider. Listeners, visibility of the caption and lists,
     * and the delete label are set again or left as they are by onBindViewHolder.
     */
    protected void resetHolder(RecyclerView.ViewHolder holder) {
        GrowthHolder cHolder = (GrowthHolder) holder;
        cHolder.nameView.setText(null);
        cHolder.captionView.setText(null);
        cHolder.avatarView.setImageDrawable(null);
        cHolder.dateView.setText(null);

        //清除评论点赞相关
        cHolder.commentLine.setVisibility(View.GONE);

        if (holder instanceof ImageHolder) {
            ImageHolder imgsHolder = (ImageHolder) holder;
            // Setting picAdapter to null is what makes onBindViewHolder build a new grid adapter
            // for each item.
            imgsHolder.picAdapter = null;
            imgsHolder.imageGrid.setAdapter(null);
        } else if (holder instanceof VideoHolder) {
            VideoHolder vHolder = (VideoHolder) holder;
            vHolder.videoThumb.setImageDrawable(null);
        }

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // The image, text and audio types get their own layouts. Any other value, including the
        // video ordinal, falls through to VideoHolder.
        return viewType == ITEM_TYPE.ITEM_TYPE_IMAGE.ordinal() ? new ImageHolder(LayoutInflater.from(context).inflate(R.layout.common_imgs_lv_item, parent, false)) : viewType == ITEM_TYPE.ITEM_TYPE_TEXT.ordinal() ? new GrowthHolder(LayoutInflater.from(context).inflate(R.layout.common_text_lv_item, parent, false)) : viewType == ITEM_TYPE.ITEM_TYPE_AUDIO.ordinal() ? new AudioHolder(LayoutInflater.from(context).inflate(R.layout.common_audio_lv_item, parent, false)) : new VideoHolder(LayoutInflater.from(context).inflate(R.layout.common_video_lv_item, parent, false));

    }

    /**
     * 文字holder
     */
    public static class GrowthHolder extends RecyclerView.ViewHolder {

        TextView nameView;
        TextView captionView;
        ImageView classPicView;
        CircleImageView avatarView;
        TextView dateView;

        ImageView commentIcon;
        ToggleButton favouriteButton;
        TextView deleteView;
        /**
         * Each holder makes one dialog in its constructor and reuses it across binds. Each bind
         * replaces its send listener so it posts to the current item.
         */
        CommentDialog commentDialog;

        PraiseListView likesList;
        CommentListView commentList;
        View commentLine;

        public GrowthHolder(View convertView) {
            super(convertView);

            this.nameView = (TextView) convertView.findViewById(R.id.parents_name);
            this.captionView = (TextView) convertView.findViewById(R.id.notice_lastmsg);
            this.classPicView = (ImageView) convertView.findViewById(R.id.iv_class);
            this.avatarView = (CircleImageView) convertView.findViewById(R.id.parents_avatar);
            this.dateView = (TextView) convertView.findViewById(R.id.notice_date);

            this.commentIcon = (ImageView) convertView.findViewById(R.id.iv_comment);
            this.favouriteButton = (ToggleButton) convertView.findViewById(R.id.iv_favourite);
            this.deleteView = (TextView) convertView.findViewById(R.id.tv_delete);
            // Starts visible. The isDelete switch in onBindViewHolder then hides it or changes its
            // label.
            deleteView.setVisibility(View.VISIBLE);
            commentDialog = new CommentDialog(itemView.getContext());


            this.likesList = (PraiseListView) itemView.findViewById(R.id.praiseListView);
            this.commentList = (CommentListView) itemView.findViewById(R.id.commentList);
            this.commentLine = itemView.findViewById(R.id.line_comment);


        }

    }


    /**
     * 音频holder
     */
    public static class AudioHolder extends GrowthHolder {

        ImageView playIcon;

        public AudioHolder(View convertView) {
            super(convertView);

            this.playIcon = (ImageView) convertView.findViewById(R.id.iv_play);
        }
    }

    /**
     * 图片holder
     */
    public static class ImageHolder extends GrowthHolder {
        TextView enterView;
        NoScrollGridView imageGrid;
        /**
         * Cached per holder so a bind only sets the grid adapter when this is null. resetHolder
         * nulls it for every new bind.
         */
        CommentPicAdapter picAdapter;


        public ImageHolder(View convertView) {
            super(convertView);

            this.enterView = (TextView) convertView.findViewById(R.id.tv_enter);
            this.imageGrid = (NoScrollGridView) convertView.findViewById(R.id.gv_pic);

        }
    }


    /**
     * Adds the video frame, thumbnail and play button. Their size and thumbnail are set on each
     * bind.
     */
    public static class VideoHolder extends GrowthHolder {

        FrameLayout videoLayout;
        ImageView videoThumb;
        ImageView playButton;

        public VideoHolder(View convertView) {
            super(convertView);

            videoLayout = (FrameLayout) convertView.findViewById(R.id.fl_video);
            videoThumb = (ImageView) convertView.findViewById(R.id.iv_video);
            playButton = (ImageView) convertView.findViewById(R.id.iv_video_play);
        }
    }
}
