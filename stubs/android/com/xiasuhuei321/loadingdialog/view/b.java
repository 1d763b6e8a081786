// Stand-in for the loading-dialog library's size helper (obfuscated class b): dp to pixels, as the callers use it.
package com.xiasuhuei321.loadingdialog.view;

import android.content.Context;

public class b {
    public static int a(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
