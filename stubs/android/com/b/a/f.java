// Stand-in for the obfuscated logger com.b.a.f (orhanobut-style Logger): static methods writing to
// android.util.Log. a(Object) = d(Object), a(String) = json(String), a(String,Object...) = d(String,
// Object...), a(Throwable,String,Object...) = e(Throwable,String,Object...).
package com.b.a;

import android.util.Log;

import org.json.JSONArray;
import org.json.JSONObject;

public final class f {
    private static final String TAG = "PRETTYLOGGER";

    public static void a(Object object) {
        Log.d(TAG, String.valueOf(object));
    }

    public static void a(String json) {
        if (json == null) {
            Log.d(TAG, "Empty/Null json content");
            return;
        }
        String text = json.trim();
        try {
            if (text.startsWith("{")) text = new JSONObject(text).toString(2);
            else if (text.startsWith("[")) text = new JSONArray(text).toString(2);
        } catch (Exception e) {
            // not JSON: logged as it is
        }
        Log.d(TAG, text);
    }

    public static void a(String message, Object... args) {
        Log.d(TAG, format(message, args));
    }

    public static void a(Throwable throwable, String message, Object... args) {
        Log.e(TAG, format(message, args), throwable);
    }

    private static String format(String message, Object... args) {
        return args == null || args.length == 0 ? message : String.format(message, args);
    }
}
