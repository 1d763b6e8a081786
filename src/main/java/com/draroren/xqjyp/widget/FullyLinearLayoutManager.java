package com.draroren.xqjyp.widget;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;

/**
 * A vertical list manager for a RecyclerView nested in a scrolling parent: the list is as tall
 * as all of its items (the RecyclerView measures every item for a wrap_content height).
 */
public class FullyLinearLayoutManager extends LinearLayoutManager {

    /**
     * Vertical and not reversed, which are LinearLayoutManager's defaults for this constructor.
     */
    public FullyLinearLayoutManager(Context context) {
        super(context);
    }
}
