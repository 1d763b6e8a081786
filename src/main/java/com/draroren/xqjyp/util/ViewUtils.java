/*
 * Sizes a view as a fraction of the default display width, writing directly into the view's
 * existing layout params, so the view must already have layout params.
 */
package com.draroren.xqjyp.util;

import android.content.Context;
import android.view.View;
import android.view.WindowManager;

public class ViewUtils {
    public static void setViewSize(Context mContext, View view, float scaleX, float scaleY){
        WindowManager wm = (WindowManager)mContext.getSystemService(Context.WINDOW_SERVICE);
        // On a display 1080 pixels wide, a scaleX of 0.25 gives a width of 270.
        int width = (int)(wm.getDefaultDisplay().getWidth() * scaleX);
        view.getLayoutParams().width = width;
        if(scaleY > 0){
            // Height is also scaled from the display width, so a scaleY of 0.5 on a
            // 1080-pixel-wide screen gives 540; a scaleY of 0 or less leaves the height unchanged.
            int height = (int)(wm.getDefaultDisplay().getWidth() * scaleY);
            view.getLayoutParams().height = height;
        }
    }
    public static void setViewWidth(Context mContext, View view, float scaleX){
        WindowManager wm = (WindowManager)mContext.getSystemService(Context.WINDOW_SERVICE);
        int width = (int)(wm.getDefaultDisplay().getWidth() * scaleX);
        view.getLayoutParams().width = width;
    }
}
