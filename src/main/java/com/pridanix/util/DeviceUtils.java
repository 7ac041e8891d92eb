package com.pridanix.util;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Base64;

import com.evtelin.Util.DeviceInfo;
import com.pridanix.bean.SdkState;
import com.pridanix.bean.UserSession;

import app.database.AccountDbHelper;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONObject;

/**
 * Device values and request helpers of the SDK. getImei, getMac, getUuid, getAndroidid and
 * getChannel come from DeviceInfo unchanged; the others below either rename a DeviceInfo value or
 * are the SDK's own.
 */
public class DeviceUtils extends DeviceInfo {

    public static String getMD5(String text) {
        return getMd5(text);
    }

    public static String getPackageName(Context context) {
        return getPackagename(context);
    }

    public static String getVersionName(Context context) {
        return getAppversion(context);
    }

    public static String getDeviceModel() {
        return getModel();
    }

    public static String getDeviceVersion() {
        return getOsversion();
    }

    public static String getGoogleAdId() {
        return getAdvertisingid();
    }

    public static TreeMap<String, Object> jsonToMap(String json) {
        return jsonToTreeMap(json);
    }

    /**
     * UTF-8 text as Base64 on one line.
     */
    public static String getBase64(String text) {
        // NO_WRAP keeps the value on one line. The default flags would add line breaks every 76
        // characters and a trailing newline.
        return Base64.encodeToString(text.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }

    /**
     * MD5 of "k1=v1&k2=v2..." over every param but sign, in key order, followed by the product key.
     */
    public static String getSign(Map<String, Object> params) {
        StringBuilder builder = new StringBuilder();
        // Sorting makes the string independent of the map's order. For example, {time=5, b=x,
        // sign=s} gives "b=x&time=5" followed by the product key.
        for (Map.Entry<String, Object> entry : sortMap(params).entrySet()) {
            if (!entry.getKey().equals("sign")) {
                // No separator comes before the first pair. A null value is appended as "null".
                builder.append(builder.length() == 0 ? "" : "&").append(entry.getKey()).append("=").append(entry.getValue());
            }
        }
        return getMd5(builder.append(SdkState.getProductKey()).toString());
    }

    public static Map<String, Object> sortMap(Map<String, Object> params) {
        // A null map gives null; getSign needs a non-null map.
        return params == null ? null : new TreeMap<>(params);
    }

    public static String mapToJson(Map<String, Object> params) {
        return new JSONObject(params).toString();
    }

    /**
     * An account name: 6 to 20 letters, digits or underscores, starting with a letter.
     */
    public static boolean isUserNameCorrect(String userName) {
        // matches requires the whole string to fit, and a null name throws. "hero_one" passes,
        // while "1hero" and "abc" fail.
        return userName.matches("[A-Za-z][A-Za-z0-9_]{5,19}");
    }

    /**
     * A password: 6 to 20 letters or digits.
     */
    public static boolean isPwdCorrect(String password) {
        // Unlike names, underscores and other symbols are refused here.
        return password.matches("[A-Za-z0-9]{6,20}");
    }

    public static int dip2px(Context context, float dp) {
        // Adding 0.5 before the cast rounds to nearest. For example, 3 dp at density 1.5 is 4.5,
        // which gives 5, where truncation alone gives 4.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * The id customer service knows this device by before any login: the device's uuid.
     */
    public static String getKfid(Context context) {
        return getUuid(context);
    }

    /**
     * The accounts that logged in on this device, the latest first.
     */
    public static ArrayList<UserSession> getAccountList(Context context) {
        ArrayList<UserSession> accounts = new ArrayList<>();
        SQLiteDatabase db = new AccountDbHelper(context).getReadableDatabase();
        // Rows come newest first. Columns are read by position, so the select's column order must
        // stay as it is.
        Cursor cursor = db.rawQuery("select uid, username, token from account_table order by time desc", null);
        while (cursor.moveToNext()) {
            UserSession account = new UserSession();
            account.setUid(cursor.getString(0));
            account.setUserName(cursor.getString(1));
            account.setToken(cursor.getString(2));
            accounts.add(account);
        }
        cursor.close();
        db.close();
        return accounts;
    }
}
