// Stand-in for the Android support library's android.support.v7.widget.LinearLayoutManager: items one
// under another (the RecyclerView stand-in does the layout); reports which positions are on screen.
package android.support.v7.widget;

import android.content.Context;
import android.view.View;

public class LinearLayoutManager extends RecyclerView.LayoutManager {
    public static final int HORIZONTAL = 0;
    public static final int VERTICAL = 1;

    public LinearLayoutManager(Context context) { }

    public int findFirstVisibleItemPosition() { return visible(false, false); }

    public int findFirstCompletelyVisibleItemPosition() { return visible(false, true); }

    public int findLastVisibleItemPosition() { return visible(true, false); }

    public int findLastCompletelyVisibleItemPosition() { return visible(true, true); }

    private int visible(boolean last, boolean completely) {
        int n = getChildCount();
        if (recyclerView == null) return RecyclerView.NO_POSITION;
        // Visibility is judged against the full height, padding included; the library checks
        // between the top and bottom paddings.
        int top = recyclerView.getScrollY(), bottom = top + recyclerView.getHeight();
        for (int k = 0; k < n; k++) {
            int i = last ? n - 1 - k : k;
            View child = getChildAt(i);
            boolean shown = completely ? child.getTop() >= top && child.getBottom() <= bottom
                    : child.getBottom() > top && child.getTop() < bottom;
            if (shown) return i;
        }
        return RecyclerView.NO_POSITION;
    }
}
