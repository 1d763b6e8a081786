package com.draroren.xqjyp.jpush;

/**
 * Small helpers for the push receiver.
 */
public class JPushUtil {

	/** True for null, empty or blank text. */
	public static boolean isEmpty(String s) {
		// trim() strips every character up to a space, so a string of tabs or newlines counts as
		// empty.
		return s == null || s.trim().length() == 0;
	}
}
