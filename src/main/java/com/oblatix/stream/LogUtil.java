package com.oblatix.stream;

import android.util.Log;

/**
 * Debug log of the stream clients.
 */
public class LogUtil {
    public static void d(String tag, String msg) {
        // Always goes to Log.d; nothing here turns it off.
        Log.d(tag, msg);
    }
}
