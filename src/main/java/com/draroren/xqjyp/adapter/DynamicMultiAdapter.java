/*
 * Shows a list of CircleItem posts as RecyclerView rows, using a different layout and holder
 * depending on whether a post has pictures or a video. getItemViewType picks the row type from
 * each item's picture list and video path, and onCreateViewHolder inflates the matching layout
 * into a holder subclass. onBindViewHolder first resets the reused holder through clearHolder. It
 * then fills the shared header, like toggle, praise list and comment list, followed by the image
 * grid or the video cover. Likes, comments and taps on the enter text are passed to optional
 * listeners set through the setters, while taps on images and on the video play icon start
 * activities directly through the stored context.
 */
package com.draroren.xqjyp.adapter;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.draroren.xqjyp.R;
import com.draroren.xqjyp.activity.ChildPhotoDetail;
import com.draroren.xqjyp.activity.ParentSchoolDetailActivity;
import com.draroren.xqjyp.entity.CircleItem;
import com.draroren.xqjyp.entity.PictureBean;
import com.draroren.xqjyp.util.DateUtil;
import com.draroren.xqjyp.util.ViewUtils;
import com.draroren.xqjyp.widget.CircleImageView;
import com.draroren.xqjyp.widget.CommentListView;
import com.draroren.xqjyp.widget.NoScrollGridView;
import com.draroren.xqjyp.widget.PraiseListView;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class DynamicMultiAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    /**
     * Held by reference, so getItemCount and getItemViewType always read the caller's current list
     * contents.
     */
    private ArrayList<CircleItem> items;
    private OnItemFavouriteListener favouriteListener;
    private OnItemCommentListener commentListener;
    private OnItemEnterListener enterListener;

    /**
     * The ordinals are used as the integer view types in both getItemViewType and
     * onCreateViewHolder, so the two stay consistent only while they both go through ordinal().
     */
    public static enum ITEM_TYPE {
        ITEM_TYPE_TEXT,
        ITEM_TYPE_IMAGE,
        ITEM_TYPE_VEDIO,
        ITEM_TYPE_AUDIO
    }

    public DynamicMultiAdapter(Context context, ArrayList<CircleItem> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // A null picture list gives the text type; otherwise a non-empty video path gives the
        // video type, and an empty one gives the image type. For example, pictures [a] with path
        // "" becomes image, and pictures [] with a path ending in .mp4 becomes video. When
        // pictures are present, getVideoPath must not return null.
        return items.get(position).getChildpic() == null ? ITEM_TYPE.ITEM_TYPE_TEXT.ordinal() :
                (!items.get(position).getVideoPath().equals("") ? ITEM_TYPE.ITEM_TYPE_VEDIO.ordinal() : ITEM_TYPE.ITEM_TYPE_IMAGE.ordinal());
    }

    /**
     * Optional; each callback checks for null before calling the listener, so passing null turns
     * the events off.
     */
    public void setOnItemFavouriteListener(OnItemFavouriteListener onItemFavourite) {
        this.favouriteListener = onItemFavourite;
    }

    public void setOnItemCommentListener(OnItemCommentListener onItemComment) {
        this.commentListener = onItemComment;
    }

    /**
     * Called with the toggle's new checked state whenever it changes after binding has attached
     * the listener.
     */
    public interface OnItemFavouriteListener {
        /**
         * 是否点赞
         * @param bean
         * @param isFavourite
         * @param position
         */
        void onFavourite(CircleItem bean, boolean isFavourite, int position);
    }

    /**
     * Reached in two ways: the dialog's send button passes the typed text with isReplayOperate
     * false and a null comment, and a long press on a comment passes null text with true and the
     * pressed comment.
     */
    public interface OnItemCommentListener {
        /**
         * 评论
         * @param bean
         * @param position
         * @param commentContent
         * @param isReplayOperate 是否评论操作
         */
        void onComment(CircleItem bean, int position, String commentContent, boolean isReplayOperate, CircleItem.Comment item);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // Clears text and images left from the previously bound item, so they don't show while
        // Picasso loads the new ones.
        clearHolder(holder);

        final CircleItem growth = items.get(position);

        // The cast holds because every holder built in onCreateViewHolder extends
        // DynamicViewHolder.
        final DynamicViewHolder cHolder = (DynamicViewHolder) holder;
        // set content's data, such as username, praise, comment list
        cHolder.userName.setText(growth.getUserName());
        // The caption is hidden when it is null, empty, or the literal text "null".
        if (growth.getCaption() == null
                || growth.getCaption().equals("")
                || growth.getCaption().equals("null")) {
            cHolder.captionText.setVisibility(View.GONE);
        } else {
            cHolder.captionText.setVisibility(View.VISIBLE);
        }
        // The background and the toggle's checked state reflect the like state (1 means liked).
        // The old listener is removed first so setting the checked state fires no callback.
        cHolder.favouriteToggle.setOnCheckedChangeListener(null);
        cHolder.favouriteToggle.setChecked(growth.getIs_likes() == 1);
        cHolder.favouriteToggle.setBackgroundResource(growth.getIs_likes() == 1 ? R.drawable.icon_favourite_s :
                R.drawable.icon_favourite_n);
        // The divider is hidden first and then shown again if the item has comments or likes, so
        // it is visible only when at least one of the two lists is shown.
        cHolder.commentLine.setVisibility(View.GONE);
        if (growth.isHasComments()) {
            cHolder.commentList.setDatas(growth.getComment_list());
            cHolder.commentList.setVisibility(View.VISIBLE);
            cHolder.commentLine.setVisibility(View.VISIBLE);

            cHolder.commentList.setOnItemLongClickListener(new CommentListView.OnItemLongClickListener() {
                @Override
                public void onItemLongClick(int i) {
                    if (commentListener != null) {
                        // The long-pressed index i selects the comment from the same list that was
                        // passed to setDatas above.
                        commentListener.onComment(growth, position, null, true, growth.getComment_list().get(i));
                    }
                }
            });
        } else {
            cHolder.commentList.setVisibility(View.GONE);
        }
        // Clearing the field on dismiss means the dialog opens empty the next time, whether the
        // last one closed by sending or by cancelling.
        cHolder.commentDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                cHolder.commentEdit.setText(null);
            }
        });
        if (growth.isHasLikes()) {
            cHolder.praiseList.setDatas(growth.getLikes_list());
            cHolder.praiseList.setVisibility(View.VISIBLE);
            cHolder.commentLine.setVisibility(View.VISIBLE);
        } else {
            cHolder.praiseList.setVisibility(View.GONE);
        }
        /*添加具体的其他数据*/
        cHolder.captionText.setText(growth.getCaption());
        // The placeholder shows while loading, because clearHolder removed the previous row's
        // avatar.
        Picasso.with(context).load(growth.getAvatar()).placeholder(R.drawable.default_avatar).into(cHolder.avatarView);
        // The class picture path is appended to a fixed host prefix to make the full URL.
        Picasso.with(context).load("http://media.example" + growth.getClassPicPath()).into(cHolder.classPicView);
        // The numeric add time is turned into a String by concatenation, because
        // DateUtil.formatTime takes text.
        cHolder.dateText.setText(DateUtil.formatTime(growth.getAddTime() + ""));
        // set listener
        cHolder.sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the text at click time and forwards it even when empty. dismiss() then
                // triggers the listener above, which clears the field.
                String commentContent = cHolder.commentEdit.getText().toString();
                if (commentListener != null) {
                    commentListener.onComment(growth, position, commentContent, false, null);
                }
                cHolder.commentDialog.dismiss();
            }
        });
        // The constructor makes this visible, but every bind hides it again.
        cHolder.deleteText.setVisibility(View.GONE);
        cHolder.commentIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cHolder.commentDialog.show();
            }
        });
        // Attached only after setChecked, so restoring the saved state during binding does not
        // report a like change. The position and growth values are captured when the row is bound.
        cHolder.favouriteToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (favouriteListener != null) {
                    favouriteListener.onFavourite(growth, isChecked, position);
                }
            }
        });

        // Collects at most nine picture sources and skips null beans and null sources, so it can
        // be shorter than getChildpic().
        ArrayList<String> picList = new ArrayList<>();
        //防止图片数据不合法的情况
        if (growth.getChildpic() != null) {
            for (PictureBean bean : growth.getChildpic()) {
                if (bean != null && bean.getIsrc() != null) {
                    picList.add(bean.getIsrc());
                }
                // Checked after each add, so with twelve valid pictures the loop stops right after
                // the ninth.
                if (picList.size() == 9) {
                    break;
                }
            }
        }

        if (holder instanceof ImageHolder) {
            final ImageHolder imgsHolder = (ImageHolder) holder;
            if (imgsHolder.imageAdapter == null) {
                // clearHolder always sets imageAdapter to null, so each bind builds a new adapter.
                // It gets the filtered list plus the full picture count, which can be larger than
                // nine. getChildpic() is non-null here because the image type requires a picture
                // list.
                imgsHolder.imageAdapter = new CommentPicAdapter(context, picList, growth.getChildpic().size());
                imgsHolder.imageGrid.setAdapter(imgsHolder.imageAdapter);
            }
            // One to four pictures use two columns (four fill a 2x2 grid), and five to nine use
            // three.
            if (picList.size() <= 4) {
                imgsHolder.imageGrid.setNumColumns(2);
            } else {
                imgsHolder.imageGrid.setNumColumns(3);
            }
            imgsHolder.imageGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, final int gvPostion, long id) {
                    Intent intent = new Intent(context, ChildPhotoDetail.class);
                    // The picture list is handed over through a static field and not an intent
                    // extra, so it has to be assigned before startActivity. The extra carries the
                    // tapped grid cell's index.
                    ChildPhotoDetail.pictures = growth.getChildpic();
                    intent.putExtra("position", gvPostion);
                    context.startActivity(intent);
                }
            });

            imgsHolder.enterText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (enterListener != null) {
                        enterListener.onEnter(position, growth);
                    }
                }
            });
        }

        if (holder instanceof VideoHolder) {
            final VideoHolder vHolder = (VideoHolder) holder;
            // The container and the cover get the same size factors, so the cover exactly fills
            // the container.
            ViewUtils.setViewSize(context, vHolder.videoContainer, 0.7125f, 0.3975f);
            ViewUtils.setViewSize(context, vHolder.videoCover, 0.7125f, 0.3975f);
            // The first picture, if there is one, is used as the video cover.
            if (growth.getChildpic() != null && growth.getChildpic().size() != 0) {
                Picasso.with(context).load(growth.getChildpic().get(0).getIsrc()).into(vHolder.videoCover);
            }

            vHolder.playIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent mediaIntent = new Intent(context, ParentSchoolDetailActivity.class);
                    // The video URL is built with the same host prefix as the class picture. The
                    // caption and a fixed title go along as extras.
                    mediaIntent.putExtra("url", "http://media.example" + growth.getVideoPath());
                    mediaIntent.putExtra("content", growth.getCaption());
                    mediaIntent.putExtra("title", "记事视频");
                    context.startActivity(mediaIntent);
                }
            });
        }
    }

    /**
     * Only resets the views; listeners and visibility are set again by onBindViewHolder. Dropping
     * the image adapter forces onBindViewHolder to create a new one for the new picture list.
     */
    protected void clearHolder(RecyclerView.ViewHolder holder) {
        DynamicViewHolder cHolder = (DynamicViewHolder) holder;
        cHolder.userName.setText(null);
        cHolder.captionText.setText(null);
        cHolder.avatarView.setImageDrawable(null);
        cHolder.dateText.setText(null);

        if (holder instanceof ImageHolder) {
            final ImageHolder imgsHolder = (ImageHolder) holder;
            imgsHolder.imageAdapter = null;
            imgsHolder.imageGrid.setAdapter(null);
        } else if (holder instanceof VideoHolder) {
            final VideoHolder vHolder = (VideoHolder) holder;
            vHolder.videoCover.setImageDrawable(null);
        }
    }

    /**
     * Holds the views shared by every row type. Each holder owns one comment dialog, created once
     * in the constructor and reused across binds.
     */
    public static class DynamicViewHolder extends RecyclerView.ViewHolder {
        CircleImageView avatarView;
        TextView userName;
        TextView captionText;
        TextView deleteText;
        ImageView classPicView;
        ImageView commentIcon;
        TextView dateText;
        ToggleButton favouriteToggle;
        Button sendButton;
        EditText commentEdit;
        /**
         * The edit field and send button live in the dialog's own view, not the row, and are
         * assigned inside createCommentDialog.
         */
        Dialog commentDialog;
        View commentLine;

        PraiseListView praiseList;
        CommentListView commentList;

        public DynamicViewHolder(View convertView) {
            super(convertView);
            userName = (TextView) convertView.findViewById(R.id.parents_name);
            captionText = (TextView) convertView.findViewById(R.id.notice_lastmsg);
            classPicView = (ImageView) convertView.findViewById(R.id.iv_class);
            commentIcon = (ImageView) convertView.findViewById(R.id.iv_comment);
            avatarView = (CircleImageView) convertView.findViewById(R.id.parents_avatar);
            dateText = (TextView) convertView.findViewById(R.id.notice_date);
            favouriteToggle = (ToggleButton) convertView.findViewById(R.id.iv_favourite);
            deleteText = (TextView) convertView.findViewById(R.id.tv_delete);
            deleteText.setVisibility(View.VISIBLE);
            // This call must come before any use of sendButton or commentEdit, because it is what
            // assigns them.
            commentDialog = createCommentDialog(itemView.getContext());

            praiseList = (PraiseListView) itemView.findViewById(R.id.praiseListView);
            commentList = (CommentListView) itemView.findViewById(R.id.commentList);
            commentLine = (View) itemView.findViewById(R.id.line_comment);
        }

        /**
         * create comment or reply dialog
         *
         * @param context
         * @return
         */
        private Dialog createCommentDialog(Context context) {
            // Builds a dialog pinned to the bottom of the screen, 55dp high and as wide as the
            // default display, with a transparent window background.
            Dialog commentDialog = new Dialog(context);
            View commentView = LayoutInflater.from(context).inflate(
                    R.layout.layout_comment_bar, null);
            commentEdit = (EditText) commentView
                    .findViewById(R.id.et_comment);
            sendButton = (Button) commentView.findViewById(R.id.btn_send);
            commentDialog.setContentView(commentView);
            WindowManager windowManager = (WindowManager) context
                    .getSystemService(Context.WINDOW_SERVICE);
            Window dialogWindow = commentDialog.getWindow();
            WindowManager.LayoutParams lp = dialogWindow.getAttributes();
            dialogWindow.setGravity(Gravity.BOTTOM); // 此处可以设置dialog显示的位置
            Rect outRect = new Rect();
            View decorView = dialogWindow.getDecorView();
            decorView.getWindowVisibleDisplayFrame(outRect);
            lp.height = DateUtil.dpToPx(context, 55.0f);
            lp.width = windowManager.getDefaultDisplay().getWidth();
            dialogWindow.setBackgroundDrawableResource(android.R.color.transparent);
            // The changes made to lp take effect only once they are written back here.
            dialogWindow.setAttributes(lp);
            return commentDialog;
        }
    }

    /**
     * imageAdapter stays null until onBindViewHolder creates it for the current picture list.
     */
    public static class ImageHolder extends DynamicViewHolder {
        CommentPicAdapter imageAdapter;
        NoScrollGridView imageGrid;
        TextView enterText;

        public ImageHolder(View convertView) {
            super(convertView);
            enterText = (TextView) convertView.findViewById(R.id.tv_enter);
            imageGrid = (NoScrollGridView) convertView.findViewById(R.id.gv_pic);
        }
    }

    /**
     * Built when the view type equals the audio ordinal. onBindViewHolder fills only the shared
     * views for it and does not touch playButton.
     */
    public static class AudioHolder extends DynamicViewHolder {
        ImageView playButton;
        public AudioHolder(View convertView) {
            super(convertView);
            playButton = (ImageView) convertView.findViewById(R.id.iv_play);
        }
    }

    public static class VideoHolder extends DynamicViewHolder {
        FrameLayout videoContainer;
        ImageView videoCover;
        ImageView playIcon;
        public VideoHolder(View convertView) {
            super(convertView);
            videoContainer = (FrameLayout) convertView.findViewById(R.id.fl_video);
            videoCover = (ImageView) convertView.findViewById(R.id.iv_video);
            playIcon = (ImageView) convertView.findViewById(R.id.iv_video_play);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Each view type maps to its own layout and holder. Any value that is not image, text or
        // audio falls through to the video holder.
        return viewType == ITEM_TYPE.ITEM_TYPE_IMAGE.ordinal() ? new ImageHolder(LayoutInflater.from(context).inflate(R.layout.common_imgs_lv_item, parent, false)) :
                viewType == ITEM_TYPE.ITEM_TYPE_TEXT.ordinal() ? new DynamicViewHolder(LayoutInflater.from(context).inflate(R.layout.common_text_lv_item, parent, false)) :
                viewType == ITEM_TYPE.ITEM_TYPE_AUDIO.ordinal() ? new AudioHolder(LayoutInflater.from(context).inflate(R.layout.common_audio_lv_item, parent, false)) :
                        new VideoHolder(LayoutInflater.from(context).inflate(R.layout.common_video_lv_item, parent, false));
    }

    public void setOnItemEnterListener(OnItemEnterListener onItemEnter) {
        this.enterListener = onItemEnter;
    }

    /**
     * Receives the row position and the item when the enter text under an image grid is tapped.
     */
    public interface OnItemEnterListener {
        void onEnter(int position, CircleItem bean);
    }
}
