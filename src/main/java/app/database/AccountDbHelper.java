/*
 * Opens a version-1 SQLite database of accounts under the app's internal files directory, creating
 * that directory when it is absent. account_table is created on first open, keyed by a text id;
 * LoginHandler.saveAccount writes rows and reads back the agree column.
 */
package app.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Environment;

import java.io.File;

public class AccountDbHelper extends SQLiteOpenHelper {
    public AccountDbHelper(Context context) {
        super(context, getDbPathInExternalStorage(context), null, 1);
    }

    private static String getDbPathInExternalStorage(Context context) {

        boolean extralbe = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
        String path = context.getFilesDir().getPath() + "/whale /database/";
        File file = new File(path);
        if (!file.exists()) {
            file.mkdirs();
        }
        return path + "account.db";
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // agree and password are left out of saveAccount's insert, so new rows start without them.
        String sql = "create table account_table(id varchar(50) primary key ,uid varchar(50) ,username varchar(50),token varchar(50),nickname varchar(50),openid varchar(50),isguest integer(1),password varchar(50), time integer(13),agree integer(1))";
        db.execSQL(sql);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }
}
