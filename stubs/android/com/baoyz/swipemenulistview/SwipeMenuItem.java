// Stand-in for SwipeMenuListView (com.baoyz.swipemenulistview): one action button of a row's menu.
// a(Drawable) = setBackground, b(int) = setWidth (px), a(int) = setIcon(resId).
package com.baoyz.swipemenulistview;

import android.content.Context;
import android.graphics.drawable.Drawable;

public class SwipeMenuItem {
    final Context context;
    Drawable background;
    int width;
    int iconResId;

    public SwipeMenuItem(Context context) {
        this.context = context;
    }

    public void a(Drawable background) {
        this.background = background;
    }

    public void b(int width) {
        this.width = width;
    }

    public void a(int iconResId) {
        this.iconResId = iconResId;
    }
}
