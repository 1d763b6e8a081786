/*
 * Stores JSON strings in two SQLite tables: table_dynamic_cache keyed by type_id, and
 * table_comment_cache keyed by type_id plus childid. Every method opens the database through
 * DatabaseManager's counter and closes it before returning, so opens and closes stay balanced. The
 * has methods let callers choose between insert and update. The get methods return the stored
 * JSON, or null when nothing matches.
 */
package com.draroren.xqjyp.c;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class CacheStore {

	private DatabaseHelper helper;
	private static String DB_NAME = "uerb_parent.db";
	private static int DB_VERSION=1;

	/**
	 * Only the first helper given to DatabaseManager is kept; any later CacheStore instance shares
	 * it.
	 */
	public CacheStore(Context context) {
		// 数据库帮助器的实例

		helper = new DatabaseHelper(context, DB_NAME, null, DB_VERSION);
		DatabaseManager.initializeInstance(helper);
	}


    public long updateDynamicCache(int typeId, String jsonCache) {
        SQLiteDatabase db = DatabaseManager.getInstance().openWritableDatabase();
        // Only json_cache is changed. SQLiteDatabase.update returns the count of matched rows, not
        // a row id, so 0 means there is no entry for this type_id.
        ContentValues cv = new ContentValues();
        cv.put("json_cache", jsonCache);
        // 修改时的条件
        long id = db.update("table_dynamic_cache", cv, "type_id = ? ", new String[]{typeId+""});
        DatabaseManager.getInstance().closeWritableDatabase();
        return id;
    }

    public long updateCommentCache(int typeId, String childid, String jsonCache) {
        SQLiteDatabase db = DatabaseManager.getInstance().openWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put("json_cache", jsonCache);
        // 修改时的条件
        long id = db.update("table_comment_cache", cv, "type_id = ? and childid = ?", new String[]{typeId+"", childid});
        DatabaseManager.getInstance().closeWritableDatabase();
        return id;
    }

    public boolean hasDynamicCache(int typeId) {
        SQLiteDatabase db = DatabaseManager.getInstance().openReadableDatabase();
        StringBuilder sbSql = new StringBuilder();
        sbSql.append("SELECT type_id from ").append("table_dynamic_cache");
        // Fetches every type_id and compares them one by one. On an empty table, moveToFirst
        // fails, isAfterLast is true at once, and the method returns false.
        Cursor cursor = db.rawQuery(sbSql.toString(), null);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            int temp = cursor.getInt(cursor.getColumnIndex("type_id"));
            if(typeId == temp){
                // Both exits close the cursor and release the counter, which keeps
                // DatabaseManager's count balanced.
                cursor.close();
                DatabaseManager.getInstance().closeReadableDatabase();
                return true;
            }
            cursor.moveToNext();
        }
        cursor.close();
        DatabaseManager.getInstance().closeReadableDatabase();
        return false;
    }

    public boolean hasCommentCache(int typeId,String childid) {
        SQLiteDatabase db = DatabaseManager.getInstance().openReadableDatabase();
        StringBuilder sbSql = new StringBuilder();
        sbSql.append("SELECT type_id,childid from ").append("table_comment_cache");
        Cursor cursor = db.rawQuery(sbSql.toString(), null);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            int temp = cursor.getInt(cursor.getColumnIndex("type_id"));
            // Both type_id and the stored childid text must match. A null childid throws
            // NullPointerException here.
            if(typeId == temp && childid.equals(cursor.getString(cursor.getColumnIndex("childid")))){
                cursor.close();
                DatabaseManager.getInstance().closeReadableDatabase();
                return true;
            }
            cursor.moveToNext();
        }
        cursor.close();
        DatabaseManager.getInstance().closeReadableDatabase();
        return false;
    }

    public long insertDynamicCache(int typeId, String jsonCache) {
        SQLiteDatabase db = DatabaseManager.getInstance().openWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put("type_id", typeId);
        cv.put("json_cache", jsonCache);
        // insert returns the new row id, or -1 if the insert fails.
        long id = db.insert("table_dynamic_cache", null, cv);
        DatabaseManager.getInstance().closeWritableDatabase();
        return id;
    }

    public long insertCommentCache(int typeId,String childid, String jsonCache) {
        SQLiteDatabase db = DatabaseManager.getInstance().openWritableDatabase();
        // The key columns are written only on insert; the update methods change json_cache alone.
        ContentValues cv = new ContentValues();
        cv.put("type_id", typeId);
        cv.put("childid",childid);
        cv.put("json_cache", jsonCache);
        long id = db.insert("table_comment_cache", null, cv);
        DatabaseManager.getInstance().closeWritableDatabase();
        return id;
    }

    public String getDynamicCache(int typeId) {
        String jsonCache = null;
        SQLiteDatabase db = DatabaseManager.getInstance().openReadableDatabase();
        StringBuilder sbSql = new StringBuilder();
        sbSql.append("SELECT json_cache from ").append("table_dynamic_cache").append(" where type_id=?");
        Cursor cursor = db.rawQuery(sbSql.toString(),new String[]{typeId +""});
        cursor.moveToFirst();
        // If several rows share the type_id, the loop keeps the last one read; if there are none,
        // null is returned.
        while (!cursor.isAfterLast()) {
            jsonCache = cursor.getString(cursor.getColumnIndex("json_cache"));
            cursor.moveToNext();
        }
        cursor.close();
        DatabaseManager.getInstance().closeReadableDatabase();
        return jsonCache;
    }

    public String getCommentCache(int typeId,String childid) {
        String jsonCache=null;
        SQLiteDatabase db = DatabaseManager.getInstance().openReadableDatabase();
        StringBuilder sbSql = new StringBuilder();
        sbSql.append("SELECT json_cache from ").append("table_comment_cache").append(" where type_id=? and childid=?");
        // childid+"" turns a null childid into the text "null", so the query then matches only a
        // row stored with that text.
        Cursor cursor = db.rawQuery(sbSql.toString(), new String[]{typeId+"",childid+""});
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            jsonCache=cursor.getString(cursor.getColumnIndex("json_cache"));
            cursor.moveToNext();
        }
        cursor.close();
        DatabaseManager.getInstance().closeReadableDatabase();
        return jsonCache;
    }
}
