// Stand-in for the indicator library (com.shizhefei.view.indicator): a solid colour bar of a given
// height at the bottom of the selected tab.
package com.shizhefei.view.indicator.slidebar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;

public class ColorBar implements ScrollBar {
    private final Paint paint = new Paint();
    private final int height;

    public ColorBar(Context context, int color, int height, Gravity gravity) {
        paint.setColor(color);
        this.height = height;
    }

    @Override
    public void draw(Canvas canvas, int left, int right, int viewHeight) {
        canvas.drawRect(left, viewHeight - height, right, viewHeight, paint);
    }
}
