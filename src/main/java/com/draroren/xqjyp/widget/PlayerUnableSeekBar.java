/*
 * Shows playback progress set from code while ignoring the user's touch.
 */
package com.draroren.xqjyp.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.SeekBar;

/**
 * A playback progress bar that the user cannot drag.
 */
public class PlayerUnableSeekBar extends SeekBar {

    public PlayerUnableSeekBar(Context context) {
        super(context);
    }

    public PlayerUnableSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false without calling super drops every touch, so the thumb cannot be dragged
        // and the user triggers no seek callbacks.
        return false;
    }
}
