/*
 * Holds two app-wide SharedPreferences handles. Both stay null until init is called with a
 * Context.
 */
package com.draroren.xqjyp.prefs;

import android.content.Context;
import android.content.SharedPreferences;

public class AppPrefs {

	public static SharedPreferences videoConfig;
	public static SharedPreferences loginPrefs;
	
	public static void init(Context context) {
		videoConfig = context.getSharedPreferences("video_config",Context.MODE_PRIVATE);
		loginPrefs = context.getSharedPreferences("loginok", Context.MODE_PRIVATE);
	}
}
