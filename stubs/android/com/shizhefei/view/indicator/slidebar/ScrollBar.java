// Stand-in for the indicator library (com.shizhefei.view.indicator): the mark drawn under the selected tab.
package com.shizhefei.view.indicator.slidebar;

import android.graphics.Canvas;

public interface ScrollBar {
    enum Gravity {
        BOTTOM
    }

    /** Draws the mark under the tab spanning left..right, inside a view of the given height. */
    void draw(Canvas canvas, int left, int right, int viewHeight);
}
