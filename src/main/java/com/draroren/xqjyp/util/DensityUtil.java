/*
 * Checks whether external storage is mounted, and converts density-independent pixels to physical
 * pixels using the display density of the given context.
 */
package com.draroren.xqjyp.util;

import android.content.Context;
import android.os.Environment;

public class DensityUtil {
	private static String TAG = DensityUtil.class.getName();
	public static float scale = 0;
	private static Boolean cachedFlag = null;
	private static Boolean cachedOtherFlag = null;
	private static int cachedStatus = -1;
	
	public static boolean isSdCardMounted(){
		return  Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
	}
	public static int dpToPx(Context context, float floDpValue){
		float floDensity = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before the int cast rounds positive results to the nearest pixel: 3 dp at
		// density 1.5 gives 4.5 + 0.5 = 5.0, so 5.
		return (int) (floDpValue * floDensity + 0.5f);
	}
}
