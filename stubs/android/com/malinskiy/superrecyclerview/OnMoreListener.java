// Stand-in for SuperRecyclerView (com.malinskiy.superrecyclerview.OnMoreListener): asked for more items
// when the end of the list shows.
package com.malinskiy.superrecyclerview;

public interface OnMoreListener {
    void onMoreAsked(int overallItemsCount, int itemsBeforeMore, int maxLastVisiblePosition);
}
