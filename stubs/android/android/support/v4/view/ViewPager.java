// Stand-in for the Android support library's android.support.v4.view.ViewPager: shows its adapter's
// pages side by side, one screen wide, scrolled to the current page. Pages within the offscreen limit
// of the current one are made, the others given back to the adapter. setCurrentItem and a horizontal
// swipe change the page and tell the listeners. ViewPager.e is the obfuscated OnPageChangeListener.
package android.support.v4.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Page changes here are instant, with no animation, velocity tracking or settling state; the
 * library's pager animates between pages and reports SCROLL_STATE_SETTLING while it does.
 */
public class ViewPager extends ViewGroup {
    public static final int SCROLL_STATE_IDLE = 0;
    public static final int SCROLL_STATE_DRAGGING = 1;

    public interface OnPageChangeListener {
        void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

        void onPageSelected(int position);

        void onPageScrollStateChanged(int state);
    }

    /** The obfuscated name of OnPageChangeListener. */
    public interface e extends OnPageChangeListener {
    }

    private PagerAdapter adapter;
    private int curItem;
    private int offscreenPageLimit = 1;
    private final Map<Integer, Object> items = new TreeMap<>();
    private final List<OnPageChangeListener> listeners = new ArrayList<>();
    private boolean laidOut;
    private float downX, downY;
    private boolean dragging;
    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() { dataSetChanged(); }
    };

    public ViewPager(Context context) { this(context, null); }

    public ViewPager(Context context, AttributeSet attrs) { super(context, attrs); }

    public void setAdapter(PagerAdapter adapter) {
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(observer);
            this.adapter.startUpdate(this);
            for (Map.Entry<Integer, Object> item : items.entrySet()) this.adapter.destroyItem(this, item.getKey(), item.getValue());
            this.adapter.finishUpdate(this);
            items.clear();
        }
        this.adapter = adapter;
        curItem = 0;
        scrollTo(0, 0);
        if (adapter != null) adapter.registerDataSetObserver(observer);
        update();
    }

    public PagerAdapter getAdapter() { return adapter; }

    public void addOnPageChangeListener(OnPageChangeListener listener) { listeners.add(listener); }

    public void removeOnPageChangeListener(OnPageChangeListener listener) { listeners.remove(listener); }

    public void setOffscreenPageLimit(int limit) {
        offscreenPageLimit = Math.max(1, limit);
        update();
    }

    public int getCurrentItem() { return curItem; }

    public void setCurrentItem(int item) { setCurrentItem(item, true); }

    /**
     * smoothScroll is ignored and the pager jumps straight to the page; the library scrolls there
     * with an animation when it is true.
     */
    public void setCurrentItem(int item, boolean smoothScroll) {
        if (adapter == null || adapter.getCount() == 0) return;
        item = Math.max(0, Math.min(item, adapter.getCount() - 1));
        boolean changed = item != curItem;
        curItem = item;
        update();
        scrollTo(curItem * pageWidth(), 0);
        if (changed) {
            for (OnPageChangeListener listener : new ArrayList<>(listeners)) listener.onPageSelected(item);
            for (OnPageChangeListener listener : new ArrayList<>(listeners)) listener.onPageScrolled(item, 0f, 0);
        }
    }

    private int pageWidth() { return getWidth() - getPaddingLeft() - getPaddingRight(); }

    /** Makes the pages at once when the pager has been laid out, otherwise at its first measure. */
    private void update() {
        if (laidOut) populate(); else requestLayout();
    }

    /**
     * Only pages the adapter reports as POSITION_NONE are handled, by destroying them, and other
     * returned positions are ignored; the library also moves kept pages to their new index and
     * keeps the current page with them.
     */
    void dataSetChanged() {
        if (adapter == null) return;
        boolean destroyed = false;
        for (Iterator<Map.Entry<Integer, Object>> it = items.entrySet().iterator(); it.hasNext(); ) {
            Map.Entry<Integer, Object> item = it.next();
            if (adapter.getItemPosition(item.getValue()) == PagerAdapter.POSITION_NONE) {
                if (!destroyed) adapter.startUpdate(this);
                destroyed = true;
                adapter.destroyItem(this, item.getKey(), item.getValue());
                it.remove();
            }
        }
        if (destroyed) adapter.finishUpdate(this);
        update();
    }

    private void populate() {
        if (adapter == null) return;
        int count = adapter.getCount();
        if (curItem >= count) curItem = Math.max(0, count - 1);
        int low = curItem - offscreenPageLimit, high = curItem + offscreenPageLimit;
        boolean changed = false;
        adapter.startUpdate(this);
        for (Iterator<Map.Entry<Integer, Object>> it = items.entrySet().iterator(); it.hasNext(); ) {
            Map.Entry<Integer, Object> item = it.next();
            if (item.getKey() < low || item.getKey() > high || item.getKey() >= count) {
                adapter.destroyItem(this, item.getKey(), item.getValue());
                it.remove();
                changed = true;
            }
        }
        for (int p = Math.max(0, low); p <= Math.min(count - 1, high); p++) {
            if (!items.containsKey(p)) {
                items.put(p, adapter.instantiateItem(this, p));
                changed = true;
            }
        }
        if (count > 0) adapter.setPrimaryItem(this, curItem, items.get(curItem));
        adapter.finishUpdate(this);
        if (changed) requestLayout();
    }

    private int pageOf(View child) {
        for (Map.Entry<Integer, Object> item : items.entrySet()) {
            if (adapter.isViewFromObject(child, item.getValue())) return item.getKey();
        }
        return -1;
    }

    /**
     * The height wraps the tallest page unless it is exact; the library's pager takes the size its
     * parent offers, so wrap_content does not shrink it to its pages.
     */
    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        if (!laidOut) populate();
        int width = MeasureSpec.getSize(widthSpec);
        int childWidth = Math.max(0, width - getPaddingLeft() - getPaddingRight());
        boolean exactHeight = MeasureSpec.getMode(heightSpec) == MeasureSpec.EXACTLY;
        int childHeightSpec = exactHeight
                ? MeasureSpec.makeMeasureSpec(Math.max(0, MeasureSpec.getSize(heightSpec) - getPaddingTop() - getPaddingBottom()), MeasureSpec.EXACTLY)
                : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        int height = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) continue;
            child.measure(MeasureSpec.makeMeasureSpec(childWidth, MeasureSpec.EXACTLY), childHeightSpec);
            height = Math.max(height, child.getMeasuredHeight());
        }
        setMeasuredDimension(width, exactHeight ? MeasureSpec.getSize(heightSpec)
                : resolveSize(height + getPaddingTop() + getPaddingBottom(), heightSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        laidOut = true;
        int width = r - l - getPaddingLeft() - getPaddingRight();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int left = getPaddingLeft() + Math.max(0, pageOf(child)) * width;
            child.layout(left, getPaddingTop(), left + child.getMeasuredWidth(), getPaddingTop() + child.getMeasuredHeight());
        }
        if (!dragging) scrollTo(curItem * width, 0);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = ev.getX();
            downY = ev.getY();
            dragging = false;
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && !dragging) {
            float dx = Math.abs(ev.getX() - downX);
            if (dx > ViewConfiguration.get(getContext()).getScaledTouchSlop() && dx > Math.abs(ev.getY() - downY)) {
                dragging = true;
                for (OnPageChangeListener listener : new ArrayList<>(listeners)) listener.onPageScrollStateChanged(SCROLL_STATE_DRAGGING);
            }
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (adapter == null || adapter.getCount() == 0) return false;
        int width = Math.max(1, pageWidth());
        float dx = ev.getX() - downX;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                return true;
            case MotionEvent.ACTION_MOVE:
                dragging = true;
                int x = Math.max(0, Math.min((int) (curItem * width - dx), (adapter.getCount() - 1) * width));
                scrollTo(x, 0);
                for (OnPageChangeListener listener : new ArrayList<>(listeners)) listener.onPageScrolled(x / width, (x % width) / (float) width, x % width);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                // The target comes from drag distance alone, a quarter page either way; the
                // library also turns a fast fling into a page change.
                int target = dx < -width / 4f ? curItem + 1 : dx > width / 4f ? curItem - 1 : curItem;
                setCurrentItem(target, true);
                scrollTo(curItem * width, 0);
                for (OnPageChangeListener listener : new ArrayList<>(listeners)) listener.onPageScrollStateChanged(SCROLL_STATE_IDLE);
                return true;
            default:
                return true;
        }
    }
}
