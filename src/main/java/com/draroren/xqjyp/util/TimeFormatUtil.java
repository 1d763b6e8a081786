package com.draroren.xqjyp.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Turns a unix time in seconds (as text) into a short relative time for lists: 刚刚, n分钟前,
 * n小时前, n天前, or the date for older ones.
 */
public class TimeFormatUtil {

	public static String formatTime(String seconds) {
		long secs;
		try {
			// A null argument throws here and is caught, giving "". Other non-numbers come back as
			// they are.
			secs = Long.parseLong(seconds.trim());
		} catch (Exception e) {
			return seconds == null ? "" : seconds;
		}
		long diff = System.currentTimeMillis() / 1000 - secs;
		// Future times give a negative diff and also show as 刚刚.
		if (diff < 60) {
			return "刚刚";
		} else if (diff < 3600) {
			return diff / 60 + "分钟前";
		} else if (diff < 24 * 3600) {
			return diff / 3600 + "小时前";
		} else if (diff < 7 * 24 * 3600) {
			// For example, 100000 s gives 1天前.
			return diff / (24 * 3600) + "天前";
		}
		// Times 7 days old or more show as the date.
		return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date(secs * 1000));
	}
}
