/*
 * Sets its text to a heart followed by the likers' usernames, joined by full-width commas.
 */
package com.draroren.xqjyp.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.draroren.xqjyp.entity.CircleItem;

import java.util.List;

/**
 * The names of those who liked a post, on one line.
 */
public class PraiseListView extends TextView {

    public PraiseListView(Context context) {
        super(context);
    }

    public PraiseListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDatas(List<CircleItem.Like> datas) {
        // The heart prefix is shown even for null or empty data.
        StringBuilder names = new StringBuilder("♥ ");
        if (datas != null) {
            for (int i = 0; i < datas.size(); i++) {
                // The separator goes before each name after the first, so names A and B give "♥
                // A，B".
                if (i > 0) {
                    names.append("，");
                }
                names.append(datas.get(i).getUsername());
            }
        }
        setText(names);
    }
}
