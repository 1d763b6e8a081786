// Stand-in for the logging library com.logging.printer.LogPrinter: writes to android.util.Log.
package com.logging.printer;

import android.util.Log;

public final class LogPrinter {
    public static void log(String message) {
        Log.d("LogPrinter", String.valueOf(message));
    }
}
