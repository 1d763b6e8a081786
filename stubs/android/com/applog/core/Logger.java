// Stand-in for the logging library com.applog.core.Logger: static methods writing to android.util.Log.
package com.applog.core;

import android.util.Log;

public final class Logger {
    private static final String TAG = "AppLog";

    public static void json(String json) {
        com.b.a.f.a(json);
    }

    public static void error(Throwable throwable, String message) {
        Log.e(TAG, message, throwable);
    }

    public static void debug(String message) {
        Log.d(TAG, message);
    }
}
