/*
 * Stores read ids in a SQLite table tagged by a category number, through one helper created
 * against the application context. setRead first loads the category's list to skip ids already
 * stored, and getRead returns them in the order they were recorded.
 */
package com.zenrotec.Property.Utils.DbManater;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.zenrotec.Property.Utils.GSApplication;

import java.util.ArrayList;
import java.util.List;

/**
 * 记下已读过的条目 ID（按类别分开，例如内部通知为 2），存在本机数据库的 "readinfo" 表里，
 * 重启应用后仍在。一个实例由全部调用方共用。
 */
public class ReadInfoIDs {

    private static final String DB_NAME = "ReadInfoIDs.db";
    private static final String TABLE = "readinfo";

    private static ReadInfoIDs readInfoIDs;
    private final SQLiteOpenHelper mHelper;

    private ReadInfoIDs(Context context) {
        mHelper = new SQLiteOpenHelper(context, DB_NAME, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                // The autoincrement _id only records insertion order; the same id may be stored
                // once under each of several types.
                db.execSQL("create table if not exists " + TABLE + "(_id integer primary key autoincrement, id text, type integer)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
    }

    public static synchronized ReadInfoIDs getInstance() {
        if (readInfoIDs == null) {
            readInfoIDs = new ReadInfoIDs(GSApplication.getInstance());
        }
        return readInfoIDs;
    }

    /** 把 id 记为该类别下已读；已记过的不重复记。 */
    public synchronized void setRead(String id, Integer type) {
        // Both methods are synchronized on the shared instance, so this check and the insert below
        // cannot interleave with another setRead; the check loads the whole list for the type, so
        // its cost grows with the number of stored ids.
        if (getRead(type).contains(id)) {
            return;
        }
        ContentValues cv = new ContentValues();
        cv.put("id", id);
        cv.put("type", type);
        mHelper.getWritableDatabase().insert(TABLE, null, cv);
    }

    /** 该类别下全部已读的 id，按记下的先后 */
    public synchronized List<String> getRead(Integer type) {
        List<String> ids = new ArrayList<>();
        Cursor cursor = mHelper.getReadableDatabase().rawQuery(
                "SELECT id FROM " + TABLE + " WHERE type = ? ORDER BY _id", new String[]{String.valueOf(type)});
        try {
            while (cursor.moveToNext()) {
                ids.add(cursor.getString(0));
            }
        } finally {
            // Closed in finally so the cursor is released even if reading a row throws.
            cursor.close();
        }
        return ids;
    }
}
