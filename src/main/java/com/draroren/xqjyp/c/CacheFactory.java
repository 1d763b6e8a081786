/*
 * Lazily creates one shared CacheStore on the first call; the method is synchronized, so
 * concurrent callers all get the same instance.
 */
package com.draroren.xqjyp.c;

import android.content.Context;

public class CacheFactory {
	private static CacheStore sInstance;

	public static synchronized CacheStore getCacheDao(Context context) {
		if (sInstance == null) {
			sInstance = new CacheStore(context);
		}

		return sInstance;
	}
}
