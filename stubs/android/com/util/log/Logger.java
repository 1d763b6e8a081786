// Stand-in for the logging library com.util.log.Logger: writes to android.util.Log.
package com.util.log;

import android.util.Log;

public final class Logger {
    public static void log(Object message) {
        Log.d("Logger", String.valueOf(message));
    }
}
