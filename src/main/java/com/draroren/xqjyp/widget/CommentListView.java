/*
 * Rebuilds all its children whenever the data or the more-listener changes. It makes one TextView
 * per comment, reading name, full-width colon, content. A "more" line is added only when a
 * more-listener is set and the total count exceeds the comments given. Long-pressing a line
 * reports its index in the list passed to setDatas. setCommentNum does not rebuild, so it must be
 * called before setDatas or setOnCommentMoreListener to affect the "more" line.
 */
package com.draroren.xqjyp.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.draroren.xqjyp.R;
import com.draroren.xqjyp.entity.CircleItem;

import java.util.List;

/**
 * The comments under a post, one line each ("name: text"), with a "more" link when the post has
 * more comments than the list holds.
 */
public class CommentListView extends LinearLayout {

    public interface OnItemLongClickListener {
        void onItemLongClick(int index);
    }

    public interface OnCommentMoreListener {
        void onMoreClick(View view);
    }

    /**
     * Total comments on the post, which may exceed datas.size(); the two are compared to decide on
     * the more line.
     */
    private int commentNum;
    private List<CircleItem.Comment> datas;
    private OnItemLongClickListener itemLongClickListener;
    private OnCommentMoreListener commentMoreListener;

    public CommentListView(Context context) {
        super(context);
        setOrientation(VERTICAL);
    }

    public CommentListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void setCommentNum(int commentNum) {
        this.commentNum = commentNum;
    }

    public void setDatas(List<CircleItem.Comment> datas) {
        this.datas = datas;
        notifyDataSetChanged();
    }

    public void setOnItemLongClickListener(OnItemLongClickListener listener) {
        this.itemLongClickListener = listener;
    }

    public void setOnCommentMoreListener(OnCommentMoreListener listener) {
        this.commentMoreListener = listener;
        notifyDataSetChanged();
    }

    private void notifyDataSetChanged() {
        // Removing all views first keeps repeated calls from stacking duplicate lines.
        removeAllViews();
        // Null data leaves the view empty, with no more line either.
        if (datas == null) {
            return;
        }
        for (int i = 0; i < datas.size(); i++) {
            // Copied to a final local so each listener captures its own index.
            final int index = i;
            CircleItem.Comment comment = datas.get(i);
            TextView line = new TextView(getContext());
            line.setText(comment.getUsername() + "：" + comment.getContent());
            line.setOnLongClickListener(new OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (itemLongClickListener != null) {
                        itemLongClickListener.onItemLongClick(index);
                    }
                    // Returns true even without a listener, so the long press is consumed and no
                    // click follows it.
                    return true;
                }
            });
            addView(line);
        }
        // For example, commentNum 12 with 5 comments given adds the line, formatted with 12;
        // commentNum 5 with 5 comments adds nothing.
        if (commentMoreListener != null && commentNum > datas.size()) {
            TextView more = new TextView(getContext());
            more.setText(getResources().getString(R.string.comment_more, commentNum));
            more.setTextColor(getResources().getColor(R.color.comment_more));
            more.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    commentMoreListener.onMoreClick(v);
                }
            });
            addView(more);
        }
    }
}
