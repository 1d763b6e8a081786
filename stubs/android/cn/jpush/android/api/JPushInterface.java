// Stand-in for the JPush push SDK (cn.jpush.android.api.JPushInterface): plain, no push service here;
// pushes arrive as broadcasts with the actions and extras of cn.jpush.android.api.d.
package cn.jpush.android.api;

import android.content.Context;

public class JPushInterface {
    /**
     * Does nothing here; JPush records session statistics on resume and pause.
     */
    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }
}
