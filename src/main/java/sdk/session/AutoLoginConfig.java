/*
 * Keeps the game activity and runs the SDK's product setup. init stores the product values in
 * SdkState, signs a set of device parameters, loads pay ways and event names from the server,
 * replays pay notifications and then reports to the init notifier. A pay notification stays in the
 * payorder table, or in the static pendingOrders list, until the notify endpoint answers code 0.
 * pay creates an OrderPayManager, which then receives the activity's results and its destroy call.
 * showFloatView depends on the activity stored by init.
 */
package sdk.session;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.widget.FrameLayout;

import com.pridanix.bean.EventNames;
import com.pridanix.bean.GameRoleInfo;
import com.pridanix.bean.OrderInfo;
import com.pridanix.bean.PayWayInfo;
import com.pridanix.bean.SdkState;
import com.pridanix.util.DeviceUtils;
import com.pridanix.util.FloatView_util;
import com.pridanix.util.HttpUtil;
import com.pridanix.util.PayOrderDbHelper;
import com.pridanix.util.ResourceUtil;
import com.pridanix.util.ResponseHandler;

import app.callback.Marker;
import pay.OrderPayManager;
import sdk.ui.dialog.ConfirmCallback;
import sdk.ui.dialog.ExitDialog;
import sdk.ui.dialog.NetworkTipDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * SDK 初始化、支付与游戏页面生命周期入口
 */
public class AutoLoginConfig {
    private static final String NOTIFY_URL = "https://play.orderhost.example/v2/order/notify";
    private static byte[] LOCK = new byte[0];
    /**
     * Double-checked locking: volatile makes sure the unlocked first check sees a fully built
     * object, and the second check under LOCK stops two threads from each creating one.
     */
    public static volatile AutoLoginConfig instance = null;

    /**
     * Pay notifications whose request failed, with the notifier of their channel; the next init
     * sends them again.
     */
    public static ArrayList<String> pendingOrders = new ArrayList<>();
    /**
     * Cleared together with pendingOrders when a resend round starts; the resend callbacks here
     * neither read it nor add to it.
     */
    public static ArrayList<Marker> pendingNotifiers = new ArrayList<>();

    private Activity activity;
    private boolean canAutoLogin;
    /**
     * Replaced on every pay, so only the latest order receives onActivityResult and onDestroy.
     */
    private OrderPayManager payManager;

    public static AutoLoginConfig getInstance() {
        if (instance == null) {
            synchronized (LOCK) {
                if (instance == null) {
                    instance = new AutoLoginConfig();
                }
            }
        }
        return instance;
    }

    public Activity getActivity() {
        return activity;
    }

    /**
     * Keeps the game activity, fills SdkState and asks the SDK server for the product's settings;
     * the answer's data goes to the init notifier.
     */
    public void init(final Activity activity, String productCode, String productKey, String gameCode, boolean isH5Game) {
        // showFloatView reads this field, so init must run before the floating button can be
        // shown.
        this.activity = activity;
        SdkState.setProductCode(productCode);
        SdkState.setProductKey(productKey);
        SdkState.setGame(gameCode);
        SdkState.setIsH5Game(isH5Game);
        try {
            // The language comes from the LAN meta-data entry in the app's own manifest.
            SdkState.setLan(activity.getPackageManager().getApplicationInfo(activity.getPackageName(), PackageManager.GET_META_DATA).metaData.getString("LAN"));
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        HashMap<String, Object> params = new HashMap<>();
        params.put("product_code", productCode);
        params.put("time", System.currentTimeMillis());
        params.put("uniqueid", DeviceUtils.getImei(activity));
        params.put("mac", DeviceUtils.getMac());
        params.put("idfa", "");
        params.put("os", "android");
        params.put("equipmentname", DeviceUtils.getBase64(DeviceUtils.getDeviceModel()));
        params.put("equipmentos", DeviceUtils.getBase64(DeviceUtils.getDeviceVersion()));
        params.put("package_code", getChannel(activity));
        params.put("version", "1.3.7");
        params.put("uuid", DeviceUtils.getUuid(activity));
        params.put("androidid", DeviceUtils.getAndroidid(activity));
        params.put("gps_adid", DeviceUtils.getGoogleAdId());
        // The product key must already be in SdkState, which is why it is set above. getSign sorts
        // the keys and skips sign, so adding sign afterwards keeps it out of its own input.
        // Example: product_code=P and time=5 alone would hash "product_code=P&time=5" followed by
        // the key.
        params.put("sign", DeviceUtils.getSign(params));
        HttpUtil.sendGetRequest("https://sdk-server.example/v2/sdk/init", params, new ResponseHandler(activity) {
            @Override
            public void callbackSuccess(JSONObject result) {
                try {
                    int code = result.getInt("code");
                    // A nonzero code passes msg, and the code as a string, to onFailed; the pay
                    // ways, event names and customer-service flag stay unchanged.
                    if (code != 0) {
                        CallbackHub.getInstance().getInitNotifier().onFailed(result.getString("msg"), code + "");
                        return;
                    }
                    JSONObject data = result.getJSONObject("data");
                    JSONArray payWays = data.getJSONArray("pay_ways");
                    // Cleared before refilling so a repeated init does not double the list; a bad
                    // entry later on leaves it partly filled and ends in onFailed.
                    SdkState.getPayWays().clear();
                    for (int i = 0; i < payWays.length(); i++) {
                        JSONObject payWay = payWays.getJSONObject(i);
                        SdkState.getPayWays().add(new PayWayInfo(payWay.getString("pay_way"), payWay.getString("name"), payWay.getString("type")));
                    }
                    EventNames.setLoginEvent(data.getString("login_event"));
                    EventNames.setRegisterEvent(data.getString("register_event"));
                    SdkState.setEnableCustom(data.getInt("enable_custom"));
                    // Replay runs only after a successful init answer, and before the game hears
                    // onSuccess.
                    resendPayNotifications(activity);
                    CallbackHub.getInstance().getInitNotifier().onSuccess(data.toString());
                } catch (JSONException e) {
                    // Any missing or mistyped key in the answer lands here, with the exception's
                    // message and an empty code.
                    CallbackHub.getInstance().getInitNotifier().onFailed(e.getMessage(), "");
                }
            }

            @Override
            public void callbackError(String error) {
                CallbackHub.getInstance().getInitNotifier().onFailed(error, "");
            }
        });
    }

    /**
     * Sends every kept or pending pay notification again; each is removed once the server answers
     * code 0, and one that fails again stays pending.
     */
    private void resendPayNotifications(final Activity activity) {
        // The LinkedHashSet merges stored rows, oldest first by time, with the in-memory pending
        // list. A request present in both is sent only once.
        Set<String> requests = new LinkedHashSet<>();
        SQLiteDatabase db = new PayOrderDbHelper(activity).getReadableDatabase();
        Cursor cursor = db.rawQuery("select request from payorder order by time", null);
        while (cursor.moveToNext()) {
            requests.add(cursor.getString(0));
        }
        cursor.close();
        db.close();
        requests.addAll(pendingOrders);
        // Cleared before any request goes out, so this round's failures refill pendingOrders for
        // the next init instead of piling onto the old entries.
        pendingOrders.clear();
        pendingNotifiers.clear();
        for (final String json : requests) {
            HttpUtil.sendGetRequest(NOTIFY_URL, DeviceUtils.jsonToMap(json), new ResponseHandler(activity, false) {
                @Override
                public void callbackSuccess(JSONObject result) {
                    // A missing code counts as -1. Only an explicit 0 deletes the row; any other
                    // answer leaves it in the table, so it is sent again at the next init.
                    if (result.optInt("code", -1) == 0) {
                        excuteDeleteItem(activity, json);
                    }
                }

                @Override
                public void callbackError(String error) {
                    // A transport error keeps the text only in memory. If the text is also in the
                    // table, the set merges the two at the next init.
                    pendingOrders.add(json);
                }
            });
        }
    }

    /**
     * Keeps a pay notification until the server confirms it.
     */
    public static void excuteSql(Context context, String json) {
        SQLiteDatabase db = new PayOrderDbHelper(context).getWritableDatabase();
        // The time column sets the replay order of resendPayNotifications.
        db.execSQL("insert into payorder(request,time) values(?,?)", new Object[]{json, System.currentTimeMillis()});
        db.close();
    }

    public static void excuteDeleteItem(Context context, String json) {
        SQLiteDatabase db = new PayOrderDbHelper(context).getWritableDatabase();
        // Matches on the exact request text, so identical copies are deleted together.
        db.execSQL("delete from payorder where request=?", new Object[]{json});
        db.close();
    }

    /**
     * The device's values as a JSON string, for the game page.
     */
    public String getInfo(Activity activity, String s) {
        // A JSONException from a put returns whatever fields were filled up to that point; the
        // result is never null.
        JSONObject info = new JSONObject();
        try {
            info.put("uuid", DeviceUtils.getUuid(activity));
            info.put("imei", DeviceUtils.getImei(activity));
            info.put("androidid", DeviceUtils.getAndroidid(activity));
            info.put("mac", DeviceUtils.getMac());
            info.put("gps_adid", DeviceUtils.getGoogleAdId());
            info.put("model", DeviceUtils.getDeviceModel());
            info.put("os", "android");
            info.put("os_version", DeviceUtils.getDeviceVersion());
            info.put("package_name", DeviceUtils.getPackageName(activity));
            info.put("version", DeviceUtils.getVersionName(activity));
            info.put("channel", getChannel(activity));
            info.put("language", DeviceUtils.getLanguage());
            info.put("network", DeviceUtils.getNetwork(activity));
            info.put("resolution", DeviceUtils.getResolution(activity));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return info.toString();
    }

    public String getChannel(Activity activity) {
        return DeviceUtils.getChannel(activity);
    }

    /**
     * Without a connected network a tip opens; its button opens the network settings for result 99.
     */
    public void checkNetwork(final Activity activity) {
        // getActiveNetworkInfo gives null when no network is active, and that case also opens the
        // tip.
        NetworkInfo network = ((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        if (network != null && network.isConnected()) {
            return;
        }
        // The tip cannot be cancelled, so the user has to press its button. The settings screen
        // answers the activity's onActivityResult with request code 99. A missing whale_dialog
        // style yields id 0.
        NetworkTipDialog dialog = new NetworkTipDialog(activity, ResourceUtil.getStyleId(activity, "whale_dialog"), new ConfirmCallback() {
            @Override
            public void onClick() {
                activity.startActivityForResult(new Intent(Settings.ACTION_WIRELESS_SETTINGS), 99);
            }
        });
        dialog.setCancelable(false);
        dialog.show();
    }

    public void exit(Activity activity) {
        new ExitDialog(activity, ResourceUtil.getStyleId(activity, "whale_dialog")).show();
    }

    public void pay(Activity activity, OrderInfo orderInfo, GameRoleInfo roleInfo) {
        payManager = new OrderPayManager();
        payManager.init(activity, orderInfo, roleInfo);
    }

    /**
     * Shows the floating account button on the game activity, once.
     */
    public void showFloatView() {
        // Scans only the direct children of the decor view, so a second call does not stack
        // another button; the tests find the button the same way.
        FrameLayout decorView = (FrameLayout) activity.getWindow().getDecorView();
        for (int i = 0; i < decorView.getChildCount(); i++) {
            if (decorView.getChildAt(i) instanceof FloatView_util) {
                return;
            }
        }
        new FloatView_util(activity).show();
    }

    public void setCanAutoLogin(boolean canAutoLogin) {
        this.canAutoLogin = canAutoLogin;
    }

    public void clickScreen() {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // payManager is null until the first pay, and results that arrive before then are dropped.
        if (payManager != null) {
            payManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    public void onStart(Activity activity) {
    }

    public void onResume(Activity activity) {
    }

    public void onPause(Activity activity) {
    }

    public void onStop(Activity activity) {
    }

    public void onDestroy(Activity activity) {
        // payManager is not cleared, so a later onActivityResult still reaches the manager that
        // was destroyed.
        if (payManager != null) {
            payManager.onDestroy();
        }
    }
}
