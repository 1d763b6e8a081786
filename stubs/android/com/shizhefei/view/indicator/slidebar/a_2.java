// Stand-in for the indicator library: the obfuscated name of slidebar.ColorBar.
package com.shizhefei.view.indicator.slidebar;

import android.content.Context;

public class a_2 extends ColorBar {
    public a_2(Context context, int color, int height, Gravity gravity) {
        super(context, color, height, gravity);
    }
}
