package com.draroren.xqjyp;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;

import com.draroren.xqjyp.entity.EZVideoInfo;
import com.draroren.xqjyp.prefs.AppPrefs;

import java.util.ArrayList;
import java.util.List;

/**
 * The application: opens the preferences every screen reads, keeps the list of open screens so
 * the app can close them all, and holds the cloud camera access from the last sign-in.
 */
public class UerbParentsApplication extends Application {

	/**
	 * Static, so it lasts as long as the process; a screen added here stays referenced until
	 * removeActivity or exitApp runs.
	 */
	private static final List<Activity> activities = new ArrayList<Activity>();
	/**
	 * Null until a sign-in reply carries ezVideoInfo; a reply without it leaves the earlier value
	 * in place.
	 */
	private static EZVideoInfo videoInfo;

	@Override
	public void onCreate() {
		super.onCreate();
		AppPrefs.init(this);
	}

	public static void addActivity(Activity activity) {
		// Adding the same screen twice keeps a single entry.
		if (!activities.contains(activity)) {
			activities.add(activity);
		}
	}

	public static void removeActivity(Activity activity) {
		activities.remove(activity);
	}

	/** Finishes every open screen. */
	public static void exitApp() {
		// Walks a copy, so a removeActivity call made while a screen finishes cannot change the
		// list being iterated.
		for (Activity activity : new ArrayList<Activity>(activities)) {
			if (!activity.isFinishing()) {
				activity.finish();
			}
		}
		activities.clear();
	}

	/** The name of the process this code runs in, or the package name when it cannot be found. */
	public static String getCurProcessName(Context context) {
		int pid = android.os.Process.myPid();
		ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		// getRunningAppProcesses can return null, which would otherwise end the loop with an
		// exception.
		if (manager != null && manager.getRunningAppProcesses() != null) {
			for (ActivityManager.RunningAppProcessInfo process : manager.getRunningAppProcesses()) {
				if (process.pid == pid) {
					return process.processName;
				}
			}
		}
		return context.getPackageName();
	}

	public static void setEZVideoInfo(EZVideoInfo info) {
		videoInfo = info;
	}

	public static EZVideoInfo getVideoInfo() {
		return videoInfo;
	}
}
