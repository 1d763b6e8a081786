package com.draroren.xqjyp.util;

import java.security.MessageDigest;

/**
 * A file-name-safe key for a url (its MD5 in hex), used for the thumbnail disk cache.
 */
public class FileNameUtil {

	public static String fromUrl(String url) {
		try {
			MessageDigest md5 = MessageDigest.getInstance("MD5");
			byte[] digest = md5.digest(url.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				// The & 0xff and %02x keep exactly two hex digits per byte, so the key is 32
				// characters.
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			// Used only if MD5 or UTF-8 is unavailable. This text may begin with '-'.
			return String.valueOf(url.hashCode());
		}
	}
}
