package com.lanlanex.app.logutil;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;

/**
 * Network state checks before logging in to the monitoring centre.
 */
public class CM_NetUtil {

	/** True when airplane mode is on. */
	public static boolean idFly(Context context) {
		// A missing setting counts as off (default 0); any nonzero value means on.
		return Settings.Global.getInt(context.getContentResolver(),
				Settings.Global.AIRPLANE_MODE_ON, 0) != 0;
	}

	/** True when a network is connected. */
	public static boolean IsExitVaildNetWork(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// No connectivity service counts as no network.
		if (cm == null)
			return false;
		NetworkInfo info = cm.getActiveNetworkInfo();
		// No active network gives null, which counts as not connected.
		return info != null && info.isConnected();
	}

	/** Opens the system's network settings. */
	public static void getSystemNetSetting(Context context) {
		Intent intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
		// A context that is not an Activity, such as the application, can only start an activity
		// in a new task.
		if (!(context instanceof Activity))
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
}
