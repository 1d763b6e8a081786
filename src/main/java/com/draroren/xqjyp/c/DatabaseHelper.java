/*
 * Creates two cache tables that store JSON text under a type id; the second also keys each row by
 * a child id string. The database name and version come from the caller.
 */
package com.draroren.xqjyp.c;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Opens uerb_parent.db and creates the two cache tables that CacheStore reads and writes.
 */
public class DatabaseHelper extends SQLiteOpenHelper {

	public DatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// 动态缓存: 每个页面/模块一条 json
		db.execSQL("CREATE TABLE IF NOT EXISTS table_dynamic_cache (type_id INTEGER, json_cache TEXT)");
		// 按孩子/分类区分的缓存
		db.execSQL("CREATE TABLE IF NOT EXISTS table_comment_cache (type_id INTEGER, childid TEXT, json_cache TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// An upgrade drops both tables and recreates them empty, discarding every cached entry.
		db.execSQL("DROP TABLE IF EXISTS table_dynamic_cache");
		db.execSQL("DROP TABLE IF EXISTS table_comment_cache");
		onCreate(db);
	}
}
