/*
 * Reports whether an active network exists and is connected, through ConnectivityManager; when
 * there is no active network it returns false.
 */
package com.draroren.xqjyp.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtil {

	public static boolean isNetworkConnected(Context context) {
		ConnectivityManager cManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);			
		NetworkInfo info = cManager.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}
}
