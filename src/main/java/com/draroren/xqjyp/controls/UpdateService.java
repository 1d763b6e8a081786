/*
 * Fetches an APK on a worker thread, then on the main thread either installs it or shows a failure
 * toast, and stops itself. The downloading flag lets only one download run: onStartCommand sets
 * it, and only the posted finishing step clears it.
 */
package com.draroren.xqjyp.controls;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.widget.Toast;

import com.draroren.xqjyp.config.AppConstants;
import com.draroren.xqjyp.util.NetworkUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Downloads the new version of the app (extra "apkUrl", else AppConstants.downloadUrl) and hands
 * it to the package installer, then stops.
 */
public class UpdateService extends Service {

	/**
	 * Tied to the main looper so the finishing step, with its toast and stopSelf call, runs on the
	 * UI thread rather than on the download thread.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper());
	private boolean downloading;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		String url = intent == null ? null : intent.getStringExtra("apkUrl");
		if (url == null || url.length() == 0) {
			url = AppConstants.downloadUrl;
		}
		// A start that arrives while a download is running is ignored, even if it carries a
		// different URL.
		if (!downloading) {
			downloading = true;
			toast("正在下载新版本…");
			final String apkUrl = url;
			new Thread(new Runnable() {
				@Override
				public void run() {
					download(apkUrl);
				}
			}).start();
		}
		return START_NOT_STICKY;
	}

	private void download(String url) {
		File dir = getExternalFilesDir(null);
		if (dir == null) {
			dir = getCacheDir();
		}
		// The file is named after the URL's last path segment, so .../files/app-2.apk is saved as
		// app-2.apk; a URL with no slash keeps its whole text because lastIndexOf returns -1.
		final File apk = new File(dir, url.substring(url.lastIndexOf('/') + 1));
		boolean ok = false;
		try {
			Response response = new OkHttpClient().newCall(new Request.Builder().url(url).build()).execute();
			if (response.isSuccessful()) {
				InputStream in = response.body().byteStream();
				OutputStream out = new FileOutputStream(apk);
				byte[] buffer = new byte[8192];
				for (int n; (n = in.read(buffer)) != -1; ) {
					out.write(buffer, 0, n);
				}
				out.close();
				// Set only after the body is fully copied; an error response or any exception
				// leaves it false, which leads to the failure toast.
				ok = true;
			}
			response.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		final boolean success = ok;
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (success) {
					NetworkUtils.installApk(UpdateService.this, apk.getAbsolutePath());
				} else {
					toast("新版本下载失败");
				}
				downloading = false;
				stopSelf();
			}
		});
	}

	private void toast(String text) {
		Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
	}
}
