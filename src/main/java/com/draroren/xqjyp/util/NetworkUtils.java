package com.draroren.xqjyp.util;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.File;
import java.io.IOException;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Synchronous requests to the web service and the state of the device's network.
 */
public class NetworkUtils {

	private static final OkHttpClient client = new OkHttpClient();

	/**
	 * POSTs the params as a form (null values left out) and returns the reply body, or null when
	 * the request fails or the server answers with an error status. Call it off the UI thread.
	 */
	public static String request(String url, Map<String, ?> params) {
		FormBody.Builder form = new FormBody.Builder();
		if (params != null) {
			for (Map.Entry<String, ?> entry : params.entrySet()) {
				if (entry.getValue() != null) {
					form.add(entry.getKey(), String.valueOf(entry.getValue()));
				}
			}
		}
		Request request = new Request.Builder().url(url).post(form.build()).build();
		try (Response response = client.newCall(request).execute()) {
			if (!response.isSuccessful()) {
				return null;
			}
			return response.body().string();
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	/** 0 = no connection, 1 = Wi-Fi (or wired), 2 = mobile. */
	public static int getNetworkType(Context context) {
		NetworkInfo info = activeNetwork(context);
		if (info == null || !info.isConnected()) {
			return 0;
		}
		int type = info.getType();
		if (type == ConnectivityManager.TYPE_WIFI || type == ConnectivityManager.TYPE_ETHERNET) {
			return 1;
		}
		return 2;
	}

	/** 0 = not connected, 1 = connected. */
	public static int getNetworkState(Context context) {
		NetworkInfo info = activeNetwork(context);
		return info != null && info.isConnected() ? 1 : 0;
	}

	private static NetworkInfo activeNetwork(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		return manager == null ? null : manager.getActiveNetworkInfo();
	}

	/** Hands the downloaded apk to the package installer. */
	public static void installApk(Context context, String apkPath) {
		Intent intent = FileIntents.getPackageFileIntent(new File(apkPath));
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
		context.startActivity(intent);
	}
}
