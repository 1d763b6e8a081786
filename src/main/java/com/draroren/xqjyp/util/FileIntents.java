package com.draroren.xqjyp.util;

import android.content.Intent;
import android.net.Uri;
import android.os.StrictMode;

import java.io.File;

/**
 * ACTION_VIEW intents that hand a downloaded file to another app by its MIME type.
 */
public class FileIntents {

	static {
		// file:// uris are handed to other apps as they are (no FileProvider for these downloads)
		StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());
	}

	private static Intent view(File file, String mimeType) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		// NEW_TASK lets the intent start from a non-activity context, as installApk in
		// NetworkUtils does.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setDataAndType(Uri.fromFile(file), mimeType);
		return intent;
	}

	public static Intent getImageFileIntent(File file) {
		return view(file, "image/*");
	}

	public static Intent getHtmlFileIntent(File file) {
		return view(file, "text/html");
	}

	public static Intent getPackageFileIntent(File file) {
		return view(file, "application/vnd.android.package-archive");
	}

	public static Intent getAudioFileIntent(File file) {
		Intent intent = view(file, "audio/*");
		// If the target activity is already in the task, the activities above it are closed.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		return intent;
	}

	public static Intent getVideoFileIntent(File file) {
		Intent intent = view(file, "video/*");
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		return intent;
	}

	public static Intent getTextFileIntent(File file) {
		return view(file, "text/plain");
	}

	public static Intent getPdfFileIntent(File file) {
		return view(file, "application/pdf");
	}

	public static Intent getWordFileIntent(File file) {
		return view(file, "application/msword");
	}

	public static Intent getExcelFileIntent(File file) {
		return view(file, "application/vnd.ms-excel");
	}

	public static Intent getPptFileIntent(File file) {
		return view(file, "application/vnd.ms-powerpoint");
	}
}
