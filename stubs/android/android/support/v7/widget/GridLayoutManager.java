// Stand-in for the Android support library's android.support.v7.widget.GridLayoutManager: items in rows
// of spanCount columns (the RecyclerView stand-in does the layout).
package android.support.v7.widget;

import android.content.Context;

public class GridLayoutManager extends LinearLayoutManager {
    private int spanCount;

    public GridLayoutManager(Context context, int spanCount) {
        super(context);
        this.spanCount = spanCount;
    }

    public int getSpanCount() { return spanCount; }

    /**
     * Values below 1 are accepted here, though the real class throws.
     */
    public void setSpanCount(int spanCount) {
        this.spanCount = spanCount;
        if (recyclerView != null) recyclerView.requestLayout();
    }
}
