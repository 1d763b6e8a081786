// Stand-in for the logging library com.logging.core.Logger: writes to android.util.Log.
package com.logging.core;

import android.util.Log;

public final class Logger {
    public static void log(String message) {
        Log.d("Logger", String.valueOf(message));
    }
}
