// Stand-in for the indicator library (com.shizhefei.view.indicator.FixedIndicatorView): a row of tab
// views filling the width; tapping a tab selects its page; the scroll bar follows the pager.
// Split methods: 0 = equal widths, 1 = widths weighted by content, 2 = each tab wraps its content.
package com.shizhefei.view.indicator;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.shizhefei.view.indicator.slidebar.ScrollBar;
import com.shizhefei.view.indicator.transition.OnTransitionTextListener;

public class FixedIndicatorView extends LinearLayout implements b {
    private ScrollBar scrollBar;
    private OnTransitionTextListener transitionListener;
    private int splitMethod;
    private int selected;
    private float offset;

    public FixedIndicatorView(Context context) {
        this(context, null);
    }

    public FixedIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setWillNotDraw(false);
    }

    @Override
    public void setScrollBar(ScrollBar scrollBar) {
        this.scrollBar = scrollBar;
        invalidate();
    }

    public void setSplitMethod(int splitMethod) {
        this.splitMethod = splitMethod;
        for (int i = 0; i < getChildCount(); i++) getChildAt(i).setLayoutParams(tabParams());
    }

    @Override
    public void setOnTransitionListener(OnTransitionTextListener listener) {
        this.transitionListener = listener;
        select(selected);
    }

    void addTab(View tab, final Runnable onClick) {
        tab.setOnClickListener(v -> onClick.run());
        addView(tab, tabParams());
    }

    void select(int position) {
        selected = position;
        offset = 0;
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setSelected(i == position);
            if (transitionListener != null) transitionListener.onTransition(getChildAt(i), i == position);
        }
        invalidate();
    }

    /**
     * While the pager scrolls, only the bar moves here. Tab text keeps its style until select,
     * whereas the library blends tab colours by the scroll fraction.
     */
    void scrolled(int position, float positionOffset) {
        selected = position;
        offset = positionOffset;
        invalidate();
    }

    private LayoutParams tabParams() {
        if (splitMethod == 2) return new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        return new LayoutParams(splitMethod == 1 ? ViewGroup.LayoutParams.WRAP_CONTENT : 0, ViewGroup.LayoutParams.MATCH_PARENT, 1);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (scrollBar == null || selected >= getChildCount()) return;
        View tab = getChildAt(selected);
        float left = tab.getLeft(), right = tab.getRight();
        if (offset > 0 && selected + 1 < getChildCount()) {
            View next = getChildAt(selected + 1);
            left += (next.getLeft() - left) * offset;
            right += (next.getRight() - right) * offset;
        }
        scrollBar.draw(canvas, (int) left, (int) right, getHeight());
    }
}
