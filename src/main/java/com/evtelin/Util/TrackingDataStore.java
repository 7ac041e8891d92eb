/*
 * Keeps a list of request strings in the SQLite table datalist, each stamped with a time when
 * inserted. Callers can remove entries by exact text or read them newest first. Each method opens
 * the database through a new TrackingDatabaseHelper and closes it before returning, so no
 * connection is held between calls.
 */
package com.evtelin.Util;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.ArrayList;

public class TrackingDataStore {
    private static TrackingDataStore instance;

    public static TrackingDataStore getInstance() {
        if (instance == null) {
            instance = new TrackingDataStore();
        }
        return instance;
    }

    public void insert(Context context, String params) {
        String sql;
        Log.e("database", "params insert=" + params);
        // SQLiteOpenHelper.getReadableDatabase returns a writable database unless the disk forbids
        // writing, and this insert relies on that.
        SQLiteDatabase wd = new TrackingDatabaseHelper(context).getReadableDatabase();
        sql = "insert into datalist(request,time) values(?,?)";
        try {
            wd.execSQL(sql, new Object[]{params, String.valueOf(DeviceInfo.getTime())});
        } catch (Exception e) {
        }
        wd.close();
    }

    public void delete(Context context, String params) {

        Log.e("database", "params delete" + params);
        SQLiteDatabase wd = new TrackingDatabaseHelper(context).getReadableDatabase();
        // Removes every row whose request equals params, so duplicates all go at once; no match
        // deletes nothing.
        String sql = "delete from datalist where request=?";

        try {
            wd.execSQL(sql, new Object[]{params});
        } catch (Exception e) {
            Log.e("DATABASE", "DELETE ERROR e=" + e.toString());
        }

        wd.close();
    }

    public ArrayList<String> getList(Context context) {
        ArrayList<String> newlist = new ArrayList<>();

        SQLiteDatabase dbr = new TrackingDatabaseHelper(context).getReadableDatabase();
        // Rows with equal time come back in no set order.
        Cursor cursor = dbr.rawQuery("select request from datalist order by time desc", null);
        while (cursor.moveToNext()) {
            newlist.add(cursor.getString(0));
        }
        cursor.close();
        dbr.close();
        return newlist;
    }
}
