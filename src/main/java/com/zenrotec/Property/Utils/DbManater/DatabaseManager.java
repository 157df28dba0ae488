/*
 * Wraps one SQLiteOpenHelper for the file DbManater.db at schema version 1 and counts open calls,
 * so all callers share a single writable connection.
 */
package com.zenrotec.Property.Utils.DbManater;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.zenrotec.Property.Utils.GSApplication;

/**
 * The one shared database of the stored id lists (table patrols: id, type). Callers open it before
 * each use and close it after; it really closes when the last user closes it.
 */
public class DatabaseManager {

    private static DatabaseManager instance;

    private final SQLiteOpenHelper helper;
    private SQLiteDatabase database;
    /**
     * Number of openDatabase calls not yet matched by closeDatabase; the connection is open only
     * while this is above zero.
     */
    private int openCount = 0;

    private DatabaseManager(Context context) {
        helper = new SQLiteOpenHelper(context, "DbManater.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                // Runs only when the file is first created; onUpgrade is empty, so a version
                // change leaves the table unchanged.
                db.execSQL("CREATE TABLE patrols (id TEXT, type INTEGER)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
    }

    public static synchronized DatabaseManager getInstance() {
        if (instance == null) {
            instance = new DatabaseManager(GSApplication.getInstance());
        }
        return instance;
    }

    public synchronized SQLiteDatabase openDatabase() {
        // Example: two callers open, the count goes 0 to 2 and only the first call opens; one
        // close leaves 1 and the connection open; the second reaches 0 and closes it, and a later
        // open reopens through the helper.
        if (openCount++ == 0) {
            database = helper.getWritableDatabase();
        }
        return database;
    }

    public synchronized void closeDatabase() {
        // Extra closes at zero are ignored, so the count never goes negative.
        if (openCount > 0 && --openCount == 0) {
            database.close();
        }
    }
}
