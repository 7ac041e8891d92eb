/*
 * Opens or creates ad.db in a folder under the app's internal files directory, with one table,
 * datalist, holding request text and a time per row.
 */
package com.evtelin.Util;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Environment;

import java.io.File;

public class TrackingDatabaseHelper extends SQLiteOpenHelper {
    private static final int CURRENT_VERSION = 1;
    private SQLiteDatabase db;

    public TrackingDatabaseHelper(Context context) {
        super(context, getDatabasePath(context), null, CURRENT_VERSION);
        // Opens the database at construction, which runs onCreate on first use.
        this.db = getReadableDatabase();
    }

    private static String getDatabasePath(Context context) {
        boolean sdCardExist = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
        String path = context.getFilesDir().getPath() + "/whale /database/";
        File dir = new File(path);
        if (!dir.exists()) {
            // SQLite does not create missing folders, so the directory is made before its path is
            // handed to the helper.
            dir.mkdirs();
        }
        return path + "ad.db";
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        String CREATE_REQUEST = "create table datalist(id integer primary key autoincrement,request text,time integer(13))";
        db.execSQL(CREATE_REQUEST);
    }

    /**
     * Runs only when CURRENT_VERSION rises above the stored version, and leaves the schema
     * unchanged.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
