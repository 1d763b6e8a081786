package com.draroren.xqjyp.widget;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;

/**
 * A grid manager for a RecyclerView nested in a scrolling parent: the grid is as tall as all of
 * its rows (the RecyclerView measures every item for a wrap_content height).
 */
public class FullyGridLayoutManager extends GridLayoutManager {

    /**
     * Only context and span count are set; the orientation is GridLayoutManager's default,
     * vertical.
     */
    public FullyGridLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
    }
}
