package com.draroren.xqjyp.util;

import com.google.gson.Gson;

/**
 * Gson in one place for the screens that map replies onto beans.
 */
public class JsonUtil {

	/**
	 * Gson is thread-safe, so one instance serves every caller.
	 */
	private static final Gson gson = new Gson();

	/** @return the bean, or null when the text is null or not json of that shape */
	public static <T> T fromJson(String json, Class<T> classOfT) {
		if (json == null) {
			return null;
		}
		try {
			return gson.fromJson(json, classOfT);
		} catch (Exception e) {
			return null;
		}
	}

	public static String toJson(Object object) {
		return gson.toJson(object);
	}
}
