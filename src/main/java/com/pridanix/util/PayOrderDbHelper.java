/*
 * Creates the payorder table in the SQLite database named by DB_NAME on first creation, and opens
 * a readable database in the constructor.
 */
package com.pridanix.util;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class PayOrderDbHelper extends SQLiteOpenHelper {

	private static final String DB_NAME = "eyusdk";
	private static final String TABLE_NAME = "payorder";
	private static final int VERSION = 1;

	private SQLiteDatabase db;

	public PayOrderDbHelper(Context context) {
		super(context, DB_NAME, null, VERSION);
		db = getReadableDatabase();
	}

	@Override
	public void onCreate(SQLiteDatabase database) {
		// Columns: an autoincrement id, the request text and a time integer.
		database.execSQL("create table " + TABLE_NAME + "("
				+ "id integer primary key autoincrement,request text,"
				+ "time integer(13))");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		
	}

}
