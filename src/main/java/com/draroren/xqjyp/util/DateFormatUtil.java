package com.draroren.xqjyp.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateFormatUtil {

	/** Formats a time in milliseconds with the given pattern, e.g. "yyyy-MM-dd". */
	public static String format(long millis, String pattern) {
		// SimpleDateFormat is not thread-safe, so a new one is made on every call.
		return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date(millis));
	}
}
