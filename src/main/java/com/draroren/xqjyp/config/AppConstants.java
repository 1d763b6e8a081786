/*
 * Holds app-wide constants: paging and retry limits, directory paths under the external storage
 * root, and the APK download URL. The static block runs before downloadUrl is initialized, so the
 * URL uses whatever apkName the block leaves. With apkName uerbP.apk, for example, the URL ends in
 * /Public/Mobile/uerbP.apk.
 */
package com.draroren.xqjyp.config;

import android.os.Environment;

import com.draroren.xqjyp.R;

public class AppConstants {

	// verCheck php
    private static String verCheck = "new_ver.php";
    private static String apkName = "uerbP.apk";

    static {
        if ("".equals("lfey")) {
            verCheck = "lfey_ver.php";
            apkName = "uerbPlfey.apk";
        }
        if ("".equals("hfdy")) {
            verCheck = "dy_ver.php";
            apkName = "uerbPdy.apk";
        }
        if ("".equals("mjt")) {
            verCheck = "mjt_ver.php";
            apkName = "uerbPmjt.apk";
        }
        if ("".equals("hfbh")) {
            verCheck = "mjt_ver.php";
            apkName = "hbbPbh.apk";
        }
    }

    public static boolean enabled = false;
    /** When true, Splash skips the userLogin call after a silent re-login. */
    public static boolean skipUserInfoFetch = false;
    private static String[] orders = { "+1","+3","+4","+10","","" };
    private static int[] serviceIds ={ 1,2,3,4,5,6,7,8,9};
	public static final Integer PAGE_LIMIT = 9;
	public static final Integer RETRY_COUNT = 5;
    public static final Integer MAX_ITEMS = 15;
	/**
	 * Read once when the class loads. Every directory below is built from it, and all of them
	 * except videoDownloadDir end with a slash.
	 */
	public static final String storageRoot = Environment
			.getExternalStorageDirectory().getPath();

	// db
	public static final String dbDir = storageRoot + "/uerbp/db/";

	// file
	public static final String imagesDir = storageRoot + "/uerbp/images/";
	public static final String audioDir = storageRoot + "/uerbp/audio/";
	public static final String videoDir = storageRoot + "/uerbp/video/";
	public static final String gameDir = storageRoot + "/uerbp/game/";
	public static final String videoDownloadDir = storageRoot
			+ "/uerbp/video/download";
	public static final String baseDir = storageRoot + "/uerbp/";

	// url
	public static final String downloadUrl = "http://app.example/Public/Mobile/"
			+ apkName;
	/**
	 * Drawable ids for the home screen, in a fixed order: notice, plan, diet, comment, attendance,
	 * action and video.
	 */
	private static int[] ICON_RESOURCE = { R.drawable.home_notice,
			R.drawable.home_plan, R.drawable.home_diet, R.drawable.home_comment,
			R.drawable.home_attendance, R.drawable.home_action,
            R.drawable.home_video};
}
