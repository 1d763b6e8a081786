/*
 * Shares one SQLiteDatabase across callers using a reference count: the first open fetches it from
 * the helper, and the last close closes it. Readable and writable opens use the same counter.
 * Whichever kind opens first therefore decides which database object later callers get, until the
 * count returns to zero.
 */
package com.draroren.xqjyp.c;

import android.database.sqlite.SQLiteDatabase;

import java.util.concurrent.atomic.AtomicInteger;

public class DatabaseManager {

    private AtomicInteger openCounter = new AtomicInteger();

    private static DatabaseManager instance;
    private static DatabaseHelper helper;
    private SQLiteDatabase db;

    public static synchronized void initializeInstance(DatabaseHelper helper) {
        if (instance == null) {
            instance = new DatabaseManager();
            DatabaseManager.helper = helper;
        }
    }

    /**
     * Throws until initializeInstance has run, which CacheStore's constructor does.
     */
    public static synchronized DatabaseManager getInstance() {
        if (instance == null) {
            throw new IllegalStateException(DatabaseManager.class.getSimpleName() +
                    " is not initialized, call initializeInstance(..) method first.");
        }

        return instance;
    }

    public synchronized SQLiteDatabase openWritableDatabase() {
        if(openCounter.incrementAndGet() == 1) {
            // Opening new database
            db = helper.getWritableDatabase();
        }
        return db;
    }

    public synchronized void closeWritableDatabase() {
        // Every open must be matched by exactly one close; the database is closed only when the
        // count returns to 0.
        if(openCounter.decrementAndGet() == 0) {
            // Closing database
            db.close();

        }
    }

    public synchronized SQLiteDatabase openReadableDatabase() {
        if(openCounter.incrementAndGet() == 1) {
            // Opening new database
            db = helper.getReadableDatabase();
        }
        return db;
    }

    public synchronized void closeReadableDatabase() {
        if(openCounter.decrementAndGet() == 0) {
            // Closing database
            db.close();

        }
    }
}
