// Stand-in for the Umeng analytics SDK (com.umeng.analytics.MobclickAgent, obfuscated names):
// plain, no analytics service here. b(Context) = onResume, a(Context) = onPause.
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {
    public static void b(Context context) {
    }

    public static void a(Context context) {
    }
}
