// Stand-in for the Android support library's android.support.v7.widget.RecyclerView: creates and binds
// a view holder for every item of its adapter and lays the item views out in rows (one column for a
// LinearLayoutManager, spanCount columns for a GridLayoutManager), scrolling vertically. Any notify*
// call binds every position again (reusing the holder shown there when its view type still fits).
// There is no recycling of off-screen views and no animation.
package android.support.v7.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Scrolling here moves the whole view through View.scrollTo, so getScrollY changes; the library
 * keeps its own scroll offset at zero and moves the child views instead.
 */
public class RecyclerView extends ViewGroup {
    public static final int NO_POSITION = -1;
    public static final long NO_ID = -1;
    public static final int SCROLL_STATE_IDLE = 0;
    public static final int SCROLL_STATE_DRAGGING = 1;

    private Adapter adapter;
    private LayoutManager layoutManager;
    private final List<OnScrollListener> scrollListeners = new ArrayList<>();
    private OnScrollListener scrollListener;
    private final List<OnItemTouchListener> touchListeners = new ArrayList<>();
    private OnItemTouchListener activeTouchListener;
    private int contentHeight;
    private float lastY;
    private boolean dragging;
    private boolean building;
    private boolean scrolledPending;

    public RecyclerView(Context context) { this(context, null); }

    public RecyclerView(Context context, AttributeSet attrs) { this(context, attrs, 0); }

    public RecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setVerticalScrollBarEnabled(true);
    }

    public void setLayoutManager(LayoutManager layout) {
        layoutManager = layout;
        if (layout != null) layout.recyclerView = this;
        requestLayout();
    }

    public LayoutManager getLayoutManager() { return layoutManager; }

    public void setAdapter(Adapter adapter) {
        if (this.adapter != null) this.adapter.recyclerViews.remove(this);
        this.adapter = adapter;
        if (adapter != null) adapter.recyclerViews.add(this);
        rebuild();
    }

    public Adapter getAdapter() { return adapter; }

    public void setItemAnimator(ItemAnimator animator) { }

    /**
     * The flag is ignored; the library uses it to avoid relaying out the whole RecyclerView when
     * only adapter contents change.
     */
    public void setHasFixedSize(boolean hasFixedSize) { }

    /** Deprecated form: one listener, kept beside those added. */
    public void setOnScrollListener(OnScrollListener listener) { scrollListener = listener; }

    public void addOnScrollListener(OnScrollListener listener) { scrollListeners.add(listener); }

    public void removeOnScrollListener(OnScrollListener listener) { scrollListeners.remove(listener); }

    public void addOnItemTouchListener(OnItemTouchListener listener) { touchListeners.add(listener); }

    public void removeOnItemTouchListener(OnItemTouchListener listener) { touchListeners.remove(listener); }

    public View findChildViewUnder(float x, float y) {
        for (int i = getChildCount() - 1; i >= 0; i--) {
            View child = getChildAt(i);
            float left = child.getLeft() - getScrollX(), top = child.getTop() - getScrollY();
            if (x >= left && x < left + child.getWidth() && y >= top && y < top + child.getHeight()) return child;
        }
        return null;
    }

    public ViewHolder getChildViewHolder(View child) {
        // A view whose layout params are not this class's gives a cast error here, or a null error
        // if it has none; the library instead throws IllegalArgumentException when the view has a
        // parent other than this RecyclerView.
        return ((LayoutParams) child.getLayoutParams()).holder;
    }

    public int getChildAdapterPosition(View child) {
        ViewHolder holder = child == null || !(child.getLayoutParams() instanceof LayoutParams) ? null : getChildViewHolder(child);
        return holder == null ? NO_POSITION : holder.position;
    }

    public int getChildPosition(View child) { return getChildAdapterPosition(child); }

    /**
     * Adapter and layout positions are always one value here because every notify rebinds at once;
     * in the library they can differ while updates wait for the next layout.
     */
    public int getChildLayoutPosition(View child) { return getChildAdapterPosition(child); }

    public ViewHolder findViewHolderForAdapterPosition(int position) {
        return position >= 0 && position < getChildCount() ? getChildViewHolder(getChildAt(position)) : null;
    }

    public void scrollToPosition(int position) {
        if (position >= 0 && position < getChildCount()) scrollTo(0, getChildAt(position).getTop() - getPaddingTop());
    }

    /**
     * Jumps without animation; the library scrolls there smoothly through its layout manager.
     */
    public void smoothScrollToPosition(int position) { scrollToPosition(position); }

    /** Creates and binds a holder for every item again. */
    void rebuild() {
        if (building) return;
        building = true;
        try {
            List<ViewHolder> old = new ArrayList<>();
            for (int i = 0; i < getChildCount(); i++) old.add(getChildViewHolder(getChildAt(i)));
            removeAllViews();
            int count = adapter == null ? 0 : adapter.getItemCount();
            for (int i = 0; i < count; i++) {
                int type = adapter.getItemViewType(i);
                // The holder shown at this position before is bound again when its type still fits.
                ViewHolder holder = i < old.size() && old.get(i).itemViewType == type && old.get(i).adapter == adapter
                        ? old.get(i) : adapter.onCreateViewHolder(this, type);
                holder.adapter = adapter;
                holder.position = i;
                holder.itemViewType = type;
                holder.itemId = adapter.getItemId(i);
                adapter.onBindViewHolder(holder, i);
                ViewGroup.LayoutParams lp = holder.itemView.getLayoutParams();
                LayoutParams params = lp == null ? generateDefaultLayoutParams()
                        : lp instanceof LayoutParams ? (LayoutParams) lp : generateLayoutParams(lp);
                params.holder = holder;
                if (holder.itemView.getParent() instanceof ViewGroup) ((ViewGroup) holder.itemView.getParent()).removeView(holder.itemView);
                addView(holder.itemView, params);
            }
        } finally {
            building = false;
        }
        requestLayout();
        invalidate();
    }

    private int spanCount() {
        return layoutManager instanceof GridLayoutManager ? Math.max(1, ((GridLayoutManager) layoutManager).getSpanCount()) : 1;
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        int width = MeasureSpec.getMode(widthSpec) == MeasureSpec.UNSPECIFIED
                ? getResources().getDisplayMetrics().widthPixels : MeasureSpec.getSize(widthSpec);
        int span = spanCount();
        int columnWidth = Math.max(0, (width - getPaddingLeft() - getPaddingRight()) / span);
        int height = getPaddingTop() + getPaddingBottom(), rowHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            LayoutParams lp = (LayoutParams) child.getLayoutParams();
            int room = Math.max(0, columnWidth - lp.leftMargin - lp.rightMargin);
            int cw = lp.width >= 0 ? MeasureSpec.makeMeasureSpec(lp.width, MeasureSpec.EXACTLY)
                    : MeasureSpec.makeMeasureSpec(room, lp.width == LayoutParams.MATCH_PARENT ? MeasureSpec.EXACTLY : MeasureSpec.AT_MOST);
            int ch = lp.height >= 0 ? MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY)
                    : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            if (child.getVisibility() != GONE) child.measure(cw, ch);
            int h = child.getVisibility() == GONE ? 0 : child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
            rowHeight = Math.max(rowHeight, h);
            if (i % span == span - 1 || i == getChildCount() - 1) {
                height += rowHeight;
                rowHeight = 0;
            }
        }
        contentHeight = height;
        setMeasuredDimension(resolveSize(width, widthSpec), resolveSize(height, heightSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int span = spanCount();
        int columnWidth = Math.max(0, (r - l - getPaddingLeft() - getPaddingRight()) / span);
        int y = getPaddingTop(), rowHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            LayoutParams lp = (LayoutParams) child.getLayoutParams();
            int x = getPaddingLeft() + (i % span) * columnWidth + lp.leftMargin;
            if (child.getVisibility() != GONE) {
                child.layout(x, y + lp.topMargin, x + child.getMeasuredWidth(), y + lp.topMargin + child.getMeasuredHeight());
                rowHeight = Math.max(rowHeight, child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin);
            }
            if (i % span == span - 1 || i == getChildCount() - 1) {
                y += rowHeight;
                rowHeight = 0;
            }
        }
        scrollTo(getScrollX(), getScrollY());
        // As the real widget does, tell the scroll listeners after a layout, with no distance (it skips
        // the layout, and so this, while it has no adapter or no layout manager).
        if (!scrolledPending && adapter != null && layoutManager != null) {
            scrolledPending = true;
            post(new Runnable() {
                @Override
                public void run() {
                    scrolledPending = false;
                    dispatchScrolled(0, 0);
                }
            });
        }
    }

    @Override
    public void scrollTo(int x, int y) {
        int max = Math.max(0, contentHeight - getHeight());
        super.scrollTo(0, Math.max(0, Math.min(y, max)));
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (t != oldt) dispatchScrolled(0, t - oldt);
    }

    private void dispatchScrolled(int dx, int dy) {
        if (scrollListener != null) scrollListener.onScrolled(this, dx, dy);
        for (OnScrollListener listener : new ArrayList<>(scrollListeners)) listener.onScrolled(this, dx, dy);
    }

    private void dispatchScrollState(int state) {
        if (scrollListener != null) scrollListener.onScrollStateChanged(this, state);
        for (OnScrollListener listener : new ArrayList<>(scrollListeners)) listener.onScrollStateChanged(this, state);
    }

    @Override
    protected int computeVerticalScrollRange() { return contentHeight; }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        int action = e.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            activeTouchListener = null;
            lastY = e.getY();
            dragging = false;
        }
        for (OnItemTouchListener listener : new ArrayList<>(touchListeners)) {
            if (listener.onInterceptTouchEvent(this, e) && action != MotionEvent.ACTION_CANCEL) {
                activeTouchListener = listener;
                return true;
            }
        }
        if (action == MotionEvent.ACTION_MOVE && Math.abs(e.getY() - lastY) > ViewConfiguration.get(getContext()).getScaledTouchSlop()
                && canScrollVertically(lastY > e.getY() ? 1 : -1)) {
            dragging = true;
            dispatchScrollState(SCROLL_STATE_DRAGGING);
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        if (activeTouchListener != null) {
            activeTouchListener.onTouchEvent(this, e);
            return true;
        }
        int action = e.getActionMasked();
        if (action == MotionEvent.ACTION_MOVE) {
            scrollBy(0, (int) (lastY - e.getY()));
            lastY = e.getY();
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            // Scrolling stops at release with no fling, so the state goes straight to idle; the
            // library flings and reports SCROLL_STATE_SETTLING first.
            if (dragging) dispatchScrollState(SCROLL_STATE_IDLE);
            dragging = false;
        }
        return true;
    }

    @Override
    public void requestDisallowInterceptTouchEvent(boolean disallow) {
        for (OnItemTouchListener listener : touchListeners) listener.onRequestDisallowInterceptTouchEvent(disallow);
        super.requestDisallowInterceptTouchEvent(disallow);
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) { return new LayoutParams(getContext(), attrs); }

    @Override
    protected LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        return p instanceof MarginLayoutParams ? new LayoutParams((MarginLayoutParams) p) : new LayoutParams(p);
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) { return p instanceof LayoutParams; }

    public static class LayoutParams extends MarginLayoutParams {
        ViewHolder holder;

        public LayoutParams(Context c, AttributeSet attrs) { super(c, attrs); }

        public LayoutParams(int width, int height) { super(width, height); }

        public LayoutParams(MarginLayoutParams source) { super(source); }

        public LayoutParams(ViewGroup.LayoutParams source) { super(source); }
    }

    public abstract static class Adapter<VH extends ViewHolder> {
        final List<RecyclerView> recyclerViews = new ArrayList<>();
        private final List<AdapterDataObserver> observers = new ArrayList<>();

        public abstract VH onCreateViewHolder(ViewGroup parent, int viewType);

        public abstract void onBindViewHolder(VH holder, int position);

        public abstract int getItemCount();

        public int getItemViewType(int position) { return 0; }

        public long getItemId(int position) { return NO_ID; }

        public void registerAdapterDataObserver(AdapterDataObserver observer) { observers.add(observer); }

        public void unregisterAdapterDataObserver(AdapterDataObserver observer) { observers.remove(observer); }

        public final void notifyDataSetChanged() { changed(); }

        public final void notifyItemChanged(int position) { changed(); }

        public final void notifyItemInserted(int position) { changed(); }

        public final void notifyItemRemoved(int position) { changed(); }

        public final void notifyItemRangeInserted(int positionStart, int itemCount) { changed(); }

        public final void notifyItemRangeChanged(int positionStart, int itemCount) { changed(); }

        public final void notifyItemRangeRemoved(int positionStart, int itemCount) { changed(); }

        private void changed() {
            for (RecyclerView recyclerView : new ArrayList<>(recyclerViews)) recyclerView.rebuild();
            // Every notify call reaches observers as onChanged; the library sends item and range
            // notifications to onItemRangeChanged, onItemRangeInserted or onItemRangeRemoved
            // instead.
            for (AdapterDataObserver observer : new ArrayList<>(observers)) observer.onChanged();
        }
    }

    public abstract static class AdapterDataObserver {
        public void onChanged() { }
    }

    public abstract static class ViewHolder {
        public final View itemView;
        int position = NO_POSITION;
        int itemViewType;
        Adapter adapter;
        long itemId = NO_ID;

        public ViewHolder(View itemView) {
            if (itemView == null) throw new IllegalArgumentException("itemView may not be null");
            this.itemView = itemView;
        }

        @Deprecated
        public final int getPosition() { return position; }

        public final int getAdapterPosition() { return position; }

        public final int getLayoutPosition() { return position; }

        public final int getItemViewType() { return itemViewType; }

        public final long getItemId() { return itemId; }
    }

    public abstract static class LayoutManager {
        RecyclerView recyclerView;

        public int getChildCount() { return recyclerView == null ? 0 : recyclerView.getChildCount(); }

        public View getChildAt(int index) { return recyclerView == null ? null : recyclerView.getChildAt(index); }

        public int getItemCount() {
            return recyclerView == null || recyclerView.adapter == null ? 0 : recyclerView.adapter.getItemCount();
        }

        public void scrollToPosition(int position) {
            if (recyclerView != null) recyclerView.scrollToPosition(position);
        }
    }

    public abstract static class ItemAnimator {
    }

    public abstract static class OnScrollListener {
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) { }

        public void onScrolled(RecyclerView recyclerView, int dx, int dy) { }
    }

    public interface OnItemTouchListener {
        boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e);

        void onTouchEvent(RecyclerView rv, MotionEvent e);

        void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept);
    }
}
