/*
 * Records patrol ids in the "patrols" table under a numeric type and reads them back, through one
 * lazily created instance that borrows connections from DatabaseManager. setPatrolId first asks
 * isExists, which loads every id of that type through getPatrolId and compares them one by one, so
 * an id is inserted at most once per type. getPatrolId opens the database, collects the "id"
 * column of all matching rows, then closes the cursor and the database before returning.
 */
package com.zenrotec.Property.Utils.DbManater;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

public class SQLitePatrolsInfo {
    private static SQLitePatrolsInfo patrolsInfo;
    private DatabaseManager mDatabaseManager;
    private SQLiteDatabase mDatabase;

    public final int TYPE_NOTIFICATION = 1;
    public final int TYPE_INFORMATION = 2;

    private SQLitePatrolsInfo() {
        mDatabaseManager = DatabaseManager.getInstance();
    }

    public static SQLitePatrolsInfo getInstance() {
        // Created on the first call with no locking, after which every caller shares the same
        // instance.
        if(patrolsInfo == null) {
            patrolsInfo = new SQLitePatrolsInfo();
        }
        return patrolsInfo;
    }

    public void setPatrolId(String id, Integer patrolType){
        mDatabase = mDatabaseManager.openDatabase();
        if(!isExists(id, patrolType)) {
            ContentValues cv = new ContentValues();
            cv.put("id", id);
            cv.put("type", patrolType);
            mDatabase.insert("patrols", null, cv);
            mDatabaseManager.closeDatabase();
        }
    }

    public List<String> getPatrolId(Integer type){
        List<String> mList = new ArrayList<>();
        String sql = "SELECT * FROM patrols WHERE type = ?";
        mDatabase = mDatabaseManager.openDatabase();
        Cursor cursor = mDatabase.rawQuery(sql, new String[]{String.valueOf(type)});
        while (cursor.moveToNext()) {
            mList.add(cursor.getString(cursor.getColumnIndex("id")));
        }
        cursor.close();
        mDatabaseManager.closeDatabase();
        return mList;
    }

    public boolean isExists(String id, Integer type) {
        List<String> mList = getPatrolId(type);
        for(String uid : mList){
            if(id.equals(uid)){
                return true;
            }
        }
        return false;
    }

}
