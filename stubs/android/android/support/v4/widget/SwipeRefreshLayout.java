// Stand-in for the Android support library's android.support.v4.widget.SwipeRefreshLayout: holds one
// content view; pulling down while the content is at its top starts refreshing and calls the listener.
// b() is the obfuscated isRefreshing().
package android.support.v4.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

/**
 * No spinner is drawn here, while the library's widget shows one during a pull and while
 * refreshing.
 */
public class SwipeRefreshLayout extends FrameLayout {
    public interface OnRefreshListener {
        void onRefresh();
    }

    private OnRefreshListener listener;
    private boolean refreshing;
    private float downY = -1;

    public SwipeRefreshLayout(Context context) { this(context, null); }

    public SwipeRefreshLayout(Context context, AttributeSet attrs) { super(context, attrs); }

    public void setOnRefreshListener(OnRefreshListener listener) { this.listener = listener; }

    public void setRefreshing(boolean refreshing) { this.refreshing = refreshing; }

    public boolean isRefreshing() { return refreshing; }

    public boolean b() { return isRefreshing(); }

    /**
     * The colours are ignored; the library sets the spinner's colours from them.
     */
    public void setColorSchemeResources(int... colorResIds) { }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) downY = ev.getY();
        return ev.getActionMasked() == MotionEvent.ACTION_MOVE && isPull(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) downY = ev.getY();
        if ((ev.getActionMasked() == MotionEvent.ACTION_UP || ev.getActionMasked() == MotionEvent.ACTION_MOVE) && isPull(ev)) {
            downY = -1;
            if (!refreshing) {
                refreshing = true;
                if (listener != null) listener.onRefresh();
            }
        }
        return true;
    }

    private boolean isPull(MotionEvent ev) {
        return isEnabled() && downY >= 0 && ev.getY() - downY > 64 * getResources().getDisplayMetrics().density
                && (getChildCount() == 0 || !getChildAt(0).canScrollVertically(-1));
    }
}
