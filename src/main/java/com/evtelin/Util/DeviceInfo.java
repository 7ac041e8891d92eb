/*
 * Collects device, app, network, storage and identity details, mostly as display strings, through
 * static methods that each query the platform, read system files or read the app's own files
 * independently. Many methods catch failures and return an empty string, zero or a default, while
 * getChannel and getLoadType rethrow what they catch. Two identifiers persist across runs as text
 * files in the app's files directory: getUuid creates uuid.txt on its first call and rereads it
 * afterwards, and appid.txt is written by setAppidInFile and read by getAppidInFile. The only
 * shared in-memory state is the pair of battery fields, which keep their defaults until setBattery
 * and setBatteryStatus are called and are then reported by getBattery and getBatteryState.
 * getChannel and getLoadType follow the same two routes: they use ChannelReader when the APK has a
 * v2 signing block, and otherwise parse the name of a META-INF/dmchannel entry.
 */
package com.evtelin.Util;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.format.Formatter;
import android.util.DisplayMetrics;
import android.util.Log;

import androidx.core.content.ContextCompat;

import sdk.channel.ChannelInfo;
import sdk.channel.ChannelReader;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.io.Reader;
import java.nio.ByteBuffer;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.TreeMap;
import java.util.UUID;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DeviceInfo {
    /**
     * Lowercase hexadecimal digits indexed by nibble value, so toHexString always emits lowercase
     * output.
     */
    private static char[] hexDigits = new char[]{'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};

    /**
     * Wraps context.getPackageName() so any exception yields "" instead; getTestid builds on this
     * value.
     */
    public static String getPackagename(Context context) {
        try {
            return context.getPackageName();
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Looks up the label of this app's own ApplicationInfo; if the lookup throws, the stack trace
     * is printed and null is returned, not an empty string.
     */
    public static String getAppname(Context context) {
        String packageName = context.getPackageName();
        PackageManager packageManager = context.getPackageManager();
        String applicationName = null;

        try {
            applicationName = packageManager.getApplicationLabel(packageManager.getApplicationInfo(packageName, PackageManager.GET_META_DATA)).toString();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return applicationName;
    }

    /**
     * Returns the versionName of this app's package, or "" when versionName is null or the lookup
     * throws.
     */
    public static String getAppversion(Context context) {
        String version = "";

        try {
            String packageName = context.getPackageName();
            String versionName = context.getPackageManager().getPackageInfo(packageName, 0).versionName;
            if (versionName != null) {
                version = versionName;
            }

            return version;
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Reads the "android_id" key from the system settings table through the content resolver;
     * nothing here catches an exception.
     */
    public static String getAndroidid(Context context) {
        return Settings.System.getString(context.getContentResolver(), "android_id");
    }

    /**
     * Each byte becomes two characters, high nibble first. Example: byte 0xAB (-85 as a Java byte)
     * gives (0xAB & 240) >>> 4 = 10, which is 'a', then 0xAB & 15 = 11, which is 'b', so "ab".
     * Masking before the shift keeps sign-extended negative bytes inside the 0 to 15 index range.
     */
    private static String toHexString(byte[] bytes) {
        StringBuilder builder = new StringBuilder(bytes.length * 2);

        for (int i = 0; i < bytes.length; ++i) {
            builder.append(hexDigits[(bytes[i] & 240) >>> 4]);
            builder.append(hexDigits[bytes[i] & 15]);
        }

        return builder.toString();
    }

    /**
     * Hashes the text's bytes in the platform default charset and returns the 32-character
     * lowercase hex digest; any exception, including one from a null text, yields "".
     */
    public static String getMd5(String text) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            digest.update(text.getBytes());
            return toHexString(digest.digest());
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Runs cat on the wlan0 address file in a child process and keeps the first output line,
     * trimmed but not uppercased; only when that leaves an empty string does it try eth0.
     */
    public static String getMac() {
        String macAddress = "";

        try {
            Process process = Runtime.getRuntime().exec("cat /sys/class/net/wlan0/address ");
            InputStreamReader inputReader = new InputStreamReader(process.getInputStream());
            LineNumberReader lineReader = new LineNumberReader(inputReader);
            String line = "";

            // The loop ends after the first line read or at end of stream, so empty output leaves
            // macAddress as "".
            while (line != null) {
                line = lineReader.readLine();
                if (line != null) {
                    macAddress = line.trim();
                    break;
                }
            }
            lineReader.close();
            process.destroy();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Fall back to the ethernet interface when wlan0 gave nothing
        if (macAddress == null || "".equals(macAddress)) {
            try {
                // A colon-separated address such as "aa:bb:cc:dd:ee:ff" is 17 characters long, so
                // substring(0, 17) drops the file's trailing newline. If the file could not be
                // read, loadFileAsString gives "" and substring throws; the catch absorbs that and
                // leaves "".
                macAddress = loadFileAsString("/sys/class/net/eth0/address").toUpperCase().substring(0, 17);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return macAddress;
    }

    /**
     * Reads a whole file as text; a missing or unreadable file prints the stack trace and yields
     * "".
     */
    public static String loadFileAsString(String path) {
        try {
            FileReader reader = new FileReader(path);
            String content = loadReaderAsString(reader);
            reader.close();
            return content;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return "";
    }

    /**
     * Appends 4096-character chunks until read returns -1 at end of stream. Because read reports
     * how many characters it filled, only that many characters of the buffer are appended each
     * time.
     */
    public static String loadReaderAsString(Reader reader) {
        StringBuilder builder = new StringBuilder();
        char[] buffer = new char[4096];

        int read;
        try {
            read = reader.read(buffer);
        } catch (IOException e) {
            e.printStackTrace();
            // Setting read to 0 makes the loop begin with an empty append and then read again.
            read = 0;
        }

        while (read >= 0) {
            builder.append(buffer, 0, read);

            try {
                read = reader.read(buffer);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return builder.toString();
    }

    /**
     * Returns a per-install identifier: the first call creates uuid.txt holding a random UUID, and
     * later calls read it back. On the first call the generated value is returned even if writing
     * the file threw.
     */
    public static String getUuid(Context context) {
        String uuid = "";
        String path = context.getFilesDir().getAbsolutePath() + "/uuid.txt";
        Log.e("UUID", "dir=" + path);
        File file = new File(path);
        if (!file.exists()) {
            uuid = UUID.randomUUID().toString();
            Log.e("UUID", "创建uuid文件成功");
            FileWriter fileWriter = null;
            BufferedWriter bufferedWriter = null;

            try {
                file.createNewFile();
                fileWriter = new FileWriter(path, true);
                bufferedWriter = new BufferedWriter(fileWriter);
                // The UUID is followed by "\n" and then a line separator, so the file ends with a
                // blank line; the reader below skips blank lines and still returns the UUID.
                bufferedWriter.write(uuid + "\n");
                bufferedWriter.newLine();
                bufferedWriter.flush();
                bufferedWriter.close();
                fileWriter.close();
            } catch (IOException e) {
                e.printStackTrace();
                try {
                    bufferedWriter.close();
                    fileWriter.close();
                } catch (IOException closeException) {
                    closeException.printStackTrace();
                }
            }
        } else {
            Log.e("UUID", path + "文件存在");

            try {
                InputStreamReader inputReader = new InputStreamReader(new FileInputStream(file));
                BufferedReader bufferedReader = new BufferedReader(inputReader);

                String line;
                // Every non-empty line overwrites the previous one, so the last non-empty line
                // wins. With one UUID line followed by a blank line, that is the UUID.
                while ((line = bufferedReader.readLine()) != null) {
                    if (!"".equals(line)) {
                        uuid = line;
                    }
                }

                inputReader.close();
                bufferedReader.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return uuid;
    }

    /**
     * Reads appid.txt with the same last-non-empty-line rule as getUuid, giving "" when the file
     * is missing, empty or unreadable.
     */
    public static String getAppidInFile(Context context) {
        String appId = "";
        String path = context.getFilesDir().getAbsolutePath() + "/appid.txt";
        File file = new File(path);
        if (!file.exists()) {
            appId = "";
        } else {
            try {
                InputStreamReader inputReader = new InputStreamReader(new FileInputStream(file));
                BufferedReader bufferedReader = new BufferedReader(inputReader);

                String line;
                while ((line = bufferedReader.readLine()) != null) {
                    if (!"".equals(line)) {
                        appId = line;
                    }
                }

                inputReader.close();
                bufferedReader.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return appId;
    }

    /**
     * A new file is written in append mode as appId plus a newline, while an existing file is
     * truncated and replaced by appId with no newline. Either way getAppidInFile reads back appId,
     * because it takes the last non-empty line.
     */
    public static void setAppidInFile(Context context, String appId) {
        String path = context.getFilesDir().getAbsolutePath() + "/appid.txt";
        File file = new File(path);
        if (!file.exists()) {
            FileWriter fileWriter = null;
            BufferedWriter bufferedWriter = null;

            try {
                file.createNewFile();
                fileWriter = new FileWriter(path, true);
                bufferedWriter = new BufferedWriter(fileWriter);
                bufferedWriter.write(appId + "\n");
                bufferedWriter.flush();
                bufferedWriter.close();
                fileWriter.close();
            } catch (IOException e) {
                e.printStackTrace();
                try {
                    bufferedWriter.close();
                    fileWriter.close();
                } catch (IOException closeException) {
                    closeException.printStackTrace();
                }
            }
        } else {
            try {
                FileWriter fileWriter = new FileWriter(path, false);
                BufferedWriter bufferedWriter = new BufferedWriter(fileWriter);
                bufferedWriter.append(appId);
                bufferedWriter.flush();
                bufferedWriter.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Classifies the connection as "wifi", "2G", "3G", "4G", a prefixed string carrying an
     * unrecognised numeric subtype, or a fallback string returned whenever no usable connection is
     * found.
     */
    public static String getNetwork(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager == null) {
            return "没有网络";
        } else {
            NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
            if (activeNetworkInfo != null && activeNetworkInfo.isAvailable()) {
                // Wifi is checked before mobile, so a connected or connecting wifi link reports
                // "wifi" even when mobile data is also up.
                NetworkInfo networkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                NetworkInfo.State state;
                if (networkInfo != null) {
                    state = networkInfo.getState();
                    if (state != null && (state == NetworkInfo.State.CONNECTED || state == NetworkInfo.State.CONNECTING)) {
                        return "wifi";
                    }
                }

                // Reached only when wifi is neither connected nor connecting; a mobile network
                // that is not connected or connecting returns the fallback string just below.
                networkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
                if (networkInfo != null) {
                    state = networkInfo.getState();
                    String subtypeName = null;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.CUPCAKE) {
                        subtypeName = networkInfo.getSubtypeName();
                    }

                    if (state == null || state != NetworkInfo.State.CONNECTED && state != NetworkInfo.State.CONNECTING || Build.VERSION.SDK_INT < Build.VERSION_CODES.CUPCAKE) {
                        return "没有网络";
                    }

                    // The generation comes from the subtype of the active network, not of the
                    // mobile NetworkInfo fetched above. For example, an active subtype of
                    // NETWORK_TYPE_HSPAP gives "3G" and NETWORK_TYPE_LTE gives "4G".
                    switch (activeNetworkInfo.getSubtype()) {
                        case TelephonyManager.NETWORK_TYPE_GPRS:
                        case TelephonyManager.NETWORK_TYPE_EDGE:
                        case TelephonyManager.NETWORK_TYPE_CDMA:
                        case TelephonyManager.NETWORK_TYPE_1xRTT:
                        case TelephonyManager.NETWORK_TYPE_IDEN:
                            return "2G";
                        case TelephonyManager.NETWORK_TYPE_UMTS:
                        case TelephonyManager.NETWORK_TYPE_EVDO_0:
                        case TelephonyManager.NETWORK_TYPE_EVDO_A:
                        case TelephonyManager.NETWORK_TYPE_HSDPA:
                        case TelephonyManager.NETWORK_TYPE_HSUPA:
                        case TelephonyManager.NETWORK_TYPE_HSPA:
                        case TelephonyManager.NETWORK_TYPE_EVDO_B:
                        case TelephonyManager.NETWORK_TYPE_EHRPD:
                        case TelephonyManager.NETWORK_TYPE_HSPAP:
                            return "3G";
                        case TelephonyManager.NETWORK_TYPE_LTE:
                            return "4G";
                        default:
                            // Subtypes not listed in the cases are matched by the mobile network's
                            // subtype name, ignoring letter case, so "td-scdma" also counts as 3G.
                            if (subtypeName.equalsIgnoreCase("TD-SCDMA") || subtypeName.equalsIgnoreCase("WCDMA") || subtypeName.equalsIgnoreCase("CDMA2000")) {
                                return "3G";
                            }

                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.CUPCAKE) {
                                // Any other subtype returns the prefix followed by its number, so
                                // a subtype of 20 yields the prefix plus "20".
                                return "未知:" + activeNetworkInfo.getSubtype();
                            }
                    }
                }
            }

            // Also reached when there is no active network, when the active one is unavailable, or
            // when there is no mobile NetworkInfo.
            return "没有网络";
        }
    }

    public static String getOsname() {
        return "Android";
    }

    public static String getOsversion() {
        return Build.VERSION.RELEASE;
    }

    public static String getModel() {
        return Build.MODEL;
    }

    /**
     * Milliseconds since the Unix epoch, as a decimal string.
     */
    public static String getTime() {
        return "" + System.currentTimeMillis();
    }

    /**
     * Free space on the data partition is block size times available blocks, computed in long. For
     * example, 4096-byte blocks times 2,000,000 free blocks is 8,192,000,000 bytes. Formatter
     * turns that into a size string and spaces are removed, so a result such as "8.19 GB" becomes
     * "8.19GB".
     */
    public static String getRomfree(Activity activity) {
        File dataDirectory = Environment.getDataDirectory();
        StatFs statFs = new StatFs(dataDirectory.getPath());
        long blockSize;
        long availableBlocks;
        // The long-valued StatFs getters exist from API 18; older releases fall back to the int
        // versions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            blockSize = statFs.getBlockSizeLong();
            availableBlocks = statFs.getAvailableBlocksLong();
        } else {
            blockSize = statFs.getBlockSize();
            availableBlocks = statFs.getAvailableBlocks();
        }

        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.CUPCAKE ? Formatter.formatFileSize(activity, blockSize * availableBlocks).replace(" ", "") : "";
    }

    /**
     * Returns "" when READ_PHONE_STATE is not granted on API 23 and later, when the telephony
     * lookup throws, or when the id is null, empty or the fifteen-zero string. Otherwise it
     * returns the device id from TelephonyManager.
     */
    public static String getImei(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (context.checkSelfPermission("android.permission.READ_PHONE_STATE") != PackageManager.PERMISSION_GRANTED) {
                return "";
            }

            ContextCompat.checkSelfPermission(context, "android.permission.READ_PHONE_STATE");
            ContextCompat.checkSelfPermission(context, "android.permission.READ_PHONE_STATE");
        }

        String deviceId;
        try {
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            deviceId = telephonyManager.getDeviceId();
        } catch (Exception e) {
            System.out.println(e.toString());
            deviceId = "";
        }

        return deviceId != null && !deviceId.equals("") && !deviceId.equals("000000000000000") ? deviceId : "";
    }

    public static String getImsi() {
        return "";
    }

    public static String getIdfa() {
        return "";
    }

    public static String getAdvertisingid() {
        return "";
    }

    public static String getDeeplink() {
        return "";
    }

    /**
     * Fixed version string that getTestid embeds, with its dots later removed.
     */
    public static String getSdkversion() {
        return "3.0.2";
    }

    /**
     * Language code of the JVM default locale, such as "en".
     */
    public static String getLanguage() {
        return Locale.getDefault().getLanguage();
    }

    /**
     * Country code of the locale in the current resource configuration rather than
     * Locale.getDefault(), such as "US".
     */
    public static String getCountry(Context context) {
        return context.getResources().getConfiguration().locale.getCountry();
    }

    /**
     * Total size of the data partition, block size times block count, formatted and stripped of
     * spaces the same way as getRomfree.
     */
    public static String getRomtotal(Activity activity) {
        File dataDirectory = Environment.getDataDirectory();
        StatFs statFs = new StatFs(dataDirectory.getPath());
        long blockCount;
        long blockSize;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            blockSize = statFs.getBlockSizeLong();
            blockCount = statFs.getBlockCountLong();
            statFs.getAvailableBlocksLong();
        } else {
            blockSize = statFs.getBlockSize();
            blockCount = statFs.getBlockCount();
            statFs.getAvailableBlocks();
        }

        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.CUPCAKE ? Formatter.formatFileSize(activity, blockSize * blockCount).replace(" ", "") : "";
    }

    /**
     * Reports availMem from ActivityManager.MemoryInfo, formatted like the storage sizes; any
     * exception yields "".
     */
    public static String getRamFree(Context context) {
        try {
            ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
            activityManager.getMemoryInfo(memoryInfo);
            return Build.VERSION.SDK_INT >= Build.VERSION_CODES.CUPCAKE ? Formatter.formatFileSize(context, memoryInfo.availMem).replace(" ", "") : "";
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Takes the total memory figure from the first line of /proc/meminfo. Example: "MemTotal:
     * 3891324 kB" splits on whitespace runs into "MemTotal:", "3891324" and "kB", so parts[1]
     * times 1024 is 3,984,715,776 bytes.
     */
    public static String getRamTotal(Context context) {
        long totalBytes = 0L;

        try {
            FileReader fileReader = new FileReader("/proc/meminfo");
            BufferedReader bufferedReader = new BufferedReader(fileReader, 8192);
            String firstLine = bufferedReader.readLine();
            String[] parts = firstLine.split("\\s+");

            int length = parts.length;
            for (int i = 0; i < length; ++i) {
                // Logs every field, using the whole first line as the log tag.
                Log.i(firstLine, parts[i] + "\t");
            }

            // /proc/meminfo reports the value in kB
            totalBytes = Long.valueOf(parts[1]) * 1024L;
            bufferedReader.close();
        } catch (IOException e) {
        }

        // If reading the file threw an IOException, totalBytes stays 0 and a zero size is
        // formatted.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.CUPCAKE ? Formatter.formatFileSize(context, totalBytes).replace(" ", "") : "";
    }

    public static int getCurrentBattery(Context context) {
        BatteryManager batteryManager = (BatteryManager) context.getSystemService(Context.BATTERY_SERVICE);
        // The battery capacity as a percentage. Below API 21 the result is 0.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? batteryManager.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY) : 0;
    }

    /**
     * Width and height are ordered smaller first, so portrait and landscape give the same string.
     * A 1080 by 2340 screen at 440 dpi gives "1080*2340*440". Any throwable yields "".
     */
    public static String getResolution(Context context) {
        try {
            DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
            if (displayMetrics != null) {
                int width = displayMetrics.widthPixels;
                int height = displayMetrics.heightPixels;
                int densityDpi = displayMetrics.densityDpi;
                return Math.min(width, height) + "*" + Math.max(width, height) + "*" + densityDpi;
            }
        } catch (Throwable e) {
        }

        return "";
    }

    public static String getManufacturer() {
        return Build.MANUFACTURER;
    }

    public static String getBuildId() {
        return Build.ID;
    }

    /**
     * Builds a JSON array with one object per listed package, holding its appname, packagename and
     * version, where a null versionName becomes "".
     */
    public static JSONArray getAppInfos(Activity activity) {
        JSONArray appInfos = new JSONArray();
        int count = 0;
        // MATCH_UNINSTALLED_PACKAGES also asks for packages that were uninstalled with their data
        // kept.
        Iterator iterator = activity.getPackageManager().getInstalledPackages(PackageManager.MATCH_UNINSTALLED_PACKAGES).iterator();

        while (iterator.hasNext()) {
            PackageInfo packageInfo = (PackageInfo) iterator.next();
            // The label is loaded for every package, including system packages that the flag test
            // below then skips.
            String appName = packageInfo.applicationInfo.loadLabel(activity.getPackageManager()).toString();
            String packageName = packageInfo.packageName;
            String versionName = packageInfo.versionName;
            if (versionName == null) {
                versionName = "";
            }

            // Only user-installed apps are listed
            // Packages with FLAG_SYSTEM set are skipped. At most 20000 user apps are added, and
            // the rest are counted but dropped.
            if ((packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
                ++count;
                if (count <= 20000) {
                    JSONObject appInfo = new JSONObject();

                    try {
                        appInfo.put("appname", appName);
                        appInfo.put("packagename", packageName);
                        appInfo.put("version", versionName);
                        appInfos.put(appInfo);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        return appInfos;
    }

    /**
     * Returns the values of key=value lines in file order; a missing path or a directory gives an
     * empty list.
     */
    public static List readTxtFiles(String path) {
        ArrayList values = new ArrayList();

        try {
            File file = new File(path);
            int index = 0;
            if (file.isFile() && file.exists()) {
                InputStreamReader inputReader = new InputStreamReader(new FileInputStream(file));
                BufferedReader bufferedReader = new BufferedReader(inputReader);

                // Each non-empty line is key=value; only the value is kept
                String line;
                while ((line = bufferedReader.readLine()) != null) {
                    if (!"".equals(line)) {
                        // Each non-empty line is expected to contain "="; the value is all after the
                        // first one. Without one, index [1] throws, the catch ends the read, and
                        // only the values already collected are returned.
                        values.add(index, line.split("\\=", 2)[1]);
                        // index always equals the list size, so add(index, ...) appends. For a
                        // line "k=a=b" the split limit of 2 keeps "a=b" whole as the value.
                        ++index;
                    }
                }

                inputReader.close();
                bufferedReader.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return values;
    }

    /**
     * Reports the last level given to setBattery or assigned to the field, and "0" before either
     * happens.
     */
    public static String getBattery() {
        return String.valueOf(batteryLevel);
    }

    /**
     * Reports the last status given to setBatteryStatus, and "-1" before any call.
     */
    public static String getBatteryState() {
        return String.valueOf(batteryStatus);
    }

    /**
     * Parses a JSON object into a map sorted by key. The "info" value stays a JSONObject and every
     * other value is coerced to a string by getString, so {"b":1,"a":"x"} gives a="x" then b="1".
     * Invalid JSON gives an empty map, and a failure partway, such as an "info" value that is not
     * an object, keeps only the entries added before it.
     */
    public static TreeMap<String, Object> jsonToTreeMap(String json) {
        TreeMap map = new TreeMap();

        try {
            JSONObject object = new JSONObject(json);
            Iterator keys = object.keys();

            while (keys.hasNext()) {
                String key = (String) keys.next();
                if (key.equals("info")) {
                    JSONObject info = object.getJSONObject(key);
                    map.put(key, info);
                } else {
                    String value = object.getString(key);
                    map.put(key, value);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return map;
    }

    /**
     * Joins the standard-time short name, as the default locale renders it, and the zone ID with
     * "::", giving a form such as "GMT+08:00::Asia/Shanghai".
     */
    public static String getTimezone() {
        TimeZone timeZone = TimeZone.getDefault();
        return timeZone.getDisplayName(false, TimeZone.SHORT) + "::" + timeZone.getID();
    }

    /**
     * Returns the channel name, or "default" when none is found. With a v2 signing block the name
     * comes from ChannelReader's ChannelInfo; without one, the APK is opened as a zip and the
     * first entry whose name starts with META-INF/dmchannel supplies it.
     */
    public static String getChannel(Context context) {
        try {
            ByteBuffer signingBlock = ChannelReader.getApkSigningBlock2(context);
            String channel = "default";
            if (signingBlock == null) {
                // Without a v2 signing block, look for a META-INF/dmchannel entry in the APK
                Object zipFile = null;
                String apkPath = context.getApplicationInfo().sourceDir;

                try {
                    zipFile = new ZipFile(apkPath);
                    Enumeration dmChannel = ((ZipFile) zipFile).entries();

                    while (dmChannel.hasMoreElements()) {
                        ZipEntry entry = (ZipEntry) dmChannel.nextElement();
                        String entryName = entry.getName();
                        if (entryName.startsWith("META-INF/dmchannel")) {
                            String suffix = stripLeadingSegment(entryName);
                            // The channel is the entry suffix after the first underscore minus its
                            // last character, and getLoadType reads that last character as the
                            // load type. For "META-INF/dmchannel_store1" the suffix is "store1",
                            // so the channel is "store".
                            channel = suffix.substring(0, suffix.length() - 1);
                            break;
                        }
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    // Runs whether the scan finished, broke out early or threw, so the zip is
                    // closed once it was opened.
                    try {
                        if (zipFile != null) {
                            ((ZipFile) zipFile).close();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                }
            } else {
                ChannelInfo channelInfo = ChannelReader.getChannelInfo(context);
                if (channelInfo != null) {
                    String channelName = channelInfo.getChannel();
                    channel = channelName;
                }
            }

            return channel;
        } catch (Exception e) {
            // rethrow always throws, so this throw statement never executes itself. It only tells
            // the compiler the method ends here, and the caught exception reaches the caller
            // unchanged even when it is checked.
            throw rethrow(e);
        }
    }


    /**
     * Takes the same two routes as getChannel, but returns the load type and defaults to "".
     */
    public static String getLoadType(Context context) {
        try {
            ByteBuffer signingBlock = ChannelReader.getApkSigningBlock2(context);
            String loadType = "";
            if (signingBlock == null) {
                // The load type is the last character of the META-INF/dmchannel entry suffix
                Object zipFile = null;
                String apkPath = context.getApplicationInfo().sourceDir;

                try {
                    zipFile = new ZipFile(apkPath);
                    Enumeration entries = ((ZipFile) zipFile).entries();

                    while (entries.hasMoreElements()) {
                        ZipEntry entry = (ZipEntry) entries.nextElement();
                        String entryName = entry.getName();
                        if (entryName.startsWith("META-INF/dmchannel")) {
                            String suffix = stripLeadingSegment(entryName);
                            int startLength = suffix.length();
                            int endLength = suffix.length();
                            // startLength and endLength are equal, so this takes only the last
                            // character; for the suffix "store1" it gives "1".
                            loadType = suffix.substring(startLength - 1, endLength);
                            break;
                        }
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    try {
                        if (zipFile != null) {
                            ((ZipFile) zipFile).close();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                }
            } else {
                ChannelInfo channelInfo = ChannelReader.getChannelInfo(context);
                if (channelInfo != null) {
                    String channelLoadType = channelInfo.getLoadType();
                    loadType = channelLoadType;
                }
            }

            return loadType;
        } catch (Exception e) {
            throw rethrow(e);
        }
    }

    /**
     * Builds a test id from the SDK version, the package name and a fourteen-digit timestamp in
     * the default time zone, then deletes every dot. For package "a.b.c" the result is
     * "test_302_abc__" followed by the timestamp digits.
     */
    public static String getTestid(Context context) {
        String timestamp = (new SimpleDateFormat("yyyyMMddHHmmss")).format(System.currentTimeMillis());
        return ("test_" + getSdkversion() + "_" + getPackagename(context) + "__" + timestamp).replace(".", "");
    }

    /**
     * Stores the level that getBattery reads back; nothing here limits its range.
     */
    public static void setBattery(int level) {
        batteryLevel = level;
    }

    public static void setBatteryStatus(int status) {
        batteryStatus = status;
    }

    /**
     * Returns the text after the first underscore, or "" when there is none. split drops trailing
     * empty strings, so "x_" also gives "", while "x_y_z" gives "y_z".
     */
    private static String stripLeadingSegment(String text) {
        String[] segments = text.split("_");
        return segments != null && segments.length >= 2 ? text.substring(segments[0].length() + 1) : "";
    }

    // Rethrows any exception unchanged without declaring it
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // T is inferred as RuntimeException at the call site and the cast is unchecked after
        // erasure, so the original throwable, checked or not, propagates without being wrapped.
        throw (T) thrown;
    }

    /**
     * Public and mutable: setBattery writes it and getBattery reads it, but other code can also
     * assign it directly.
     */
    public static int batteryLevel = 0;
    /**
     * Holds -1 until setBatteryStatus is called, and getBatteryState reports it as a string.
     */
    public static int batteryStatus = -1;

}
