package com.draroren.xqjyp.cache;

/**
 * Keyed json cache over c.CacheStore. Reads return null when nothing is cached. Every write
 * (insert, save, update and their *Cache forms) stores the text whether or not a row exists yet,
 * so a caller that picks the wrong one of the pair still caches, and no key gets two rows.
 */
public class CacheStore {

	private final com.draroren.xqjyp.c.CacheStore store;

	CacheStore(com.draroren.xqjyp.c.CacheStore store) {
		this.store = store;
	}

	// ---- one key: table_dynamic_cache ----

	public String read(int key) {
		// Returns null when no row exists for key.
		return store.getDynamicCache(key);
	}

	public String load(int key) {
		return read(key);
	}

	public String getCache(int key) {
		return read(key);
	}

	public String loadCache(int key) {
		return read(key);
	}

	public boolean exists(int key) {
		return store.hasDynamicCache(key);
	}

	public boolean has(int key) {
		return exists(key);
	}

	public boolean isCached(int key) {
		return exists(key);
	}

	public boolean hasCache(int key) {
		return exists(key);
	}

	/**
	 * Synchronized so the existence check and the write act as one step. Two writers through this
	 * store can't both insert a row for the same key.
	 */
	public synchronized void update(int key, String json) {
		if (store.hasDynamicCache(key)) {
			store.updateDynamicCache(key, json);
		} else {
			store.insertDynamicCache(key, json);
		}
	}

	/**
	 * Every write alias goes through update, so inserting an existing key overwrites it instead of
	 * adding a second row.
	 */
	public void insert(int key, String json) {
		update(key, json);
	}

	public void save(int key, String json) {
		update(key, json);
	}

	public void saveCache(int key, String json) {
		update(key, json);
	}

	public void insertCache(int key, String json) {
		update(key, json);
	}

	public void updateCache(int key, String json) {
		update(key, json);
	}

	// ---- two keys (module id, sub key such as a category id): table_comment_cache ----

	public String read(int key, String subKey) {
		// subKey separates entries under one key, for example one per child or category.
		return store.getCommentCache(key, subKey);
	}

	public boolean exists(int key, String subKey) {
		return store.hasCommentCache(key, subKey);
	}

	/**
	 * The same check-then-write for the two-key table, under the same lock as the one-key update.
	 */
	public synchronized void update(int key, String subKey, String json) {
		if (store.hasCommentCache(key, subKey)) {
			store.updateCommentCache(key, subKey, json);
		} else {
			store.insertCommentCache(key, subKey, json);
		}
	}

	public void insert(int key, String subKey, String json) {
		update(key, subKey, json);
	}
}
