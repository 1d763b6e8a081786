package com.draroren.xqjyp.cache;

import android.content.Context;

/**
 * The screens' way to the json cache. All four getters return the one store, which is backed by
 * c.CacheFactory.getCacheDao (SQLite uerb_parent.db).
 */
public class CacheFactory {
	private static CacheStore sInstance;

	/**
	 * Synchronized so two first callers can't build two stores. Later calls ignore the context
	 * they pass.
	 */
	public static synchronized CacheStore getCache(Context context) {
		if (sInstance == null) {
			sInstance = new CacheStore(com.draroren.xqjyp.c.CacheFactory.getCacheDao(context));
		}
		return sInstance;
	}

	/**
	 * create, getCacheStore and getInstance are aliases and return the same single store.
	 */
	public static CacheStore create(Context context) {
		return getCache(context);
	}

	public static CacheStore getCacheStore(Context context) {
		return getCache(context);
	}

	public static CacheStore getInstance(Context context) {
		return getCache(context);
	}
}
