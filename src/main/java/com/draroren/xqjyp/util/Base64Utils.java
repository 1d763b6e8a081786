package com.draroren.xqjyp.util;

import android.util.Base64;

/**
 * Base64 text for upload form fields (pictures, avatars, recorded audio).
 */
public class Base64Utils {

	/** Standard Base64 on one line, without line breaks. */
	public static String encode(byte[] data) {
		// The output has 4 characters per 3 bytes, rounded up with padding; 10 bytes give 16
		// characters.
		return Base64.encodeToString(data, Base64.NO_WRAP);
	}
}
