package com.draroren.xqjyp.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.draroren.xqjyp.prefs.AppPrefs;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Date texts from the server's unix-second strings, dp sizes, the nursery logo shown on the
 * splash screen, the notice ring mode and the app version.
 */
public class DateUtil {

	/** Host of relative logo paths in the login reply. */
	private static final String LOGO_HOST = "http://media.example";

	/**
	 * Formats a unix-seconds string with the pattern; text that is not a number is returned as
	 * it is (the server sends some dates already formatted).
	 */
	private static String format(String seconds, String pattern) {
		// A null date gives an empty text, never null.
		if (seconds == null) {
			return "";
		}
		String s = seconds.trim();
		// Only all-digit text is read as seconds. Negative or already formatted values come back
		// trimmed, as they are.
		if (!s.matches("\\d+")) {
			return s;
		}
		return DateUtils.formatTimestamp(s, pattern);
	}

	/** "yyyy-MM-dd" */
	public static String formatDate(String seconds) {
		return format(seconds, "yyyy-MM-dd");
	}

	/** "HH:mm" */
	public static String formatTime(String seconds) {
		return format(seconds, "HH:mm");
	}

	/** "yyyy-MM-dd HH:mm" */
	public static String formatDateTime(String seconds) {
		return format(seconds, "yyyy-MM-dd HH:mm");
	}

	/**
	 * Same as dpToPx.
	 */
	public static int dip2px(Context context, float dp) {
		return DensityUtil.dpToPx(context, dp);
	}

	public static int dpToPx(Context context, float dp) {
		return DensityUtil.dpToPx(context, dp);
	}

	/**
	 * The nursery logo saved at the last sign-in (pref "logo_"+nurseryid holds the file path), or
	 * null when there is none.
	 */
	public static BitmapDrawable loadSplashBackground(Context context) {
		// The key follows the nursery stored at the last sign-in. With no nurseryid, the key is
		// the bare "logo_".
		String path = AppPrefs.loginPrefs.getString(
				"logo_" + AppPrefs.loginPrefs.getString("nurseryid", ""), "");
		// A pref that points at a deleted file also gives null.
		if (TextUtils.isEmpty(path) || !new File(path).isFile()) {
			return null;
		}
		// decodeFile gives null for a file it cannot decode, which yields no drawable.
		Bitmap bitmap = BitmapFactory.decodeFile(path);
		return bitmap == null ? null : new BitmapDrawable(context.getResources(), bitmap);
	}

	/**
	 * Same as saveNurseryLogo.
	 */
	public static void cacheNurseryLogo(Context context, String nurseryId, String url) {
		saveNurseryLogo(context, nurseryId, url);
	}

	/**
	 * Downloads the logo on its own thread into the app's files and records its path under pref
	 * "logo_"+nurseryId. A failed download leaves the pref as it was.
	 */
	public static void saveNurseryLogo(Context context, final String nurseryId, final String url) {
		// There is one file per nursery in the app's private files directory, and each download
		// overwrites it.
		final File file = new File(context.getFilesDir(), "logo_" + nurseryId);
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// Any url starting with "http" (https too) is used as given. Anything else is
					// taken as a path on LOGO_HOST.
					String address = url.startsWith("http") ? url : LOGO_HOST + url;
					HttpURLConnection conn = (HttpURLConnection) new URL(address).openConnection();
					// A non-200 reply writes nothing, so the old file and pref stay.
					if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
						conn.disconnect();
						return;
					}
					InputStream in = conn.getInputStream();
					OutputStream out = new FileOutputStream(file);
					byte[] buffer = new byte[4096];
					for (int n; (n = in.read(buffer)) != -1; ) {
						out.write(buffer, 0, n);
					}
					out.close();
					in.close();
					// The pref is written only after the whole body has been copied.
					AppPrefs.loginPrefs.edit().putString("logo_" + nurseryId, file.getAbsolutePath()).apply();
				} catch (Exception e) {
					// Failures are only logged, and the caller is never told.
					e.printStackTrace();
				}
			}
		}).start();
	}

	private static SharedPreferences settings(Context context) {
		// Ring mode lives in the default shared preferences, apart from the login prefs.
		return PreferenceManager.getDefaultSharedPreferences(context);
	}

	/** 0 ring, 1 vibrate, 2 silence. */
	public static int getRingMode(Context context) {
		// Ring (0) when never set.
		return settings(context).getInt("ring_mode", 0);
	}

	public static void setRingMode(int mode, Context context) {
		settings(context).edit().putInt("ring_mode", mode).apply();
	}

	public static int getVersionCode(Context context) {
		// Gives 0 when the package cannot be found.
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			return 0;
		}
	}
}
