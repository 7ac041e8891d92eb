/*
 * Runs the server side of a provider login: a subclass obtains a credential, puts it in a params
 * map and calls loginLogic, which adds device and product fields and a signature and posts the
 * map. On code 0 the response data becomes global SDK state, shared preferences and an account
 * database row; then the agreement screen may open, the login or bind notifier fires and Adjust
 * events are tracked. bindMode and autoLogin, set before callLogin, pick the notifier and whether
 * activity is finished. activity must be set by callLogin before loginLogic runs.
 */
package app.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;
import android.widget.Toast;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;
import com.pridanix.activity.AgreementActivity;
import com.pridanix.activity.LoginActivity;
import com.pridanix.bean.EventNames;
import com.pridanix.bean.SdkState;
import com.pridanix.bean.UserSession;
import com.pridanix.util.DeviceUtils;
import com.pridanix.util.HttpUtil;
import com.pridanix.util.ResponseHandler;

import sdk.session.AutoLoginConfig;
import sdk.session.CallbackHub;
import sdk.session.SdkManager;

import app.database.AccountDbHelper;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class LoginHandler {

    /**
     * Set by each subclass's callLogin; used for preferences, the database, toasts and finishing
     * the login screen.
     */
    public Activity activity;
    public boolean bindMode = false;
    /**
     * Guest open_id for bind requests, filled from callLogin params by the Facebook and Google
     * handlers.
     */
    public String openId;

    /**
     * Routes a successful result to listeners: H5 games get the data as a JSON string with
     * device_id and package_name added, others a UserSession holding uid and open_id. In bind mode
     * only the bind notifier fires.
     */
    private void handleLoginResult(JSONObject data) {
        try {
            String id = data.getString("uid");
            // This local shadows the openId field; it feeds only the session's user name.
            String openId = data.getString("open_id");
            UserSession login = new UserSession();
            login.setUid(id);
            login.setUserName(openId);
            String source = data.getString("source");
            data.put("device_id", SdkState.getPushId());
            data.put("package_name", DeviceUtils.getPackageName(activity));
            if (SdkState.isIsH5Game()) {
                if (bindMode) {
                    CallbackHub.getInstance().getBindNotifier().onSuccess();
                } else {

                    // A guest's manual login asks the H5 side to show a tip dialog; auto-logins
                    // never set the flag.
                    if (!autoLogin && source.equals("GUEST")) {
                        data.put("showTipDialog", 1);
                    }
                    CallbackHub.getInstance().getLoginNotifier().onH5Success(data.toString());

                    // An auto-login returns here and leaves activity open; other logins finish it
                    // after notifying.
                    if (autoLogin) return;
                    activity.finish();
                    Log.e("Time", " ac.finish() after " + System.currentTimeMillis());
                }
            } else {

                if (bindMode) {
                    CallbackHub.getInstance().getBindNotifier().onSuccess();
                } else {
                    CallbackHub.getInstance().getLoginNotifier().onSuccess(login);

                    if (autoLogin) return;
                    activity.finish();
                    Log.e("Time", " ac.finish() after " + System.currentTimeMillis());
                }
            }

        } catch (JSONException e) {
            // A missing uid, open_id or source aborts before any notifier fires.
            e.printStackTrace();
        }
    }

    /**
     * Keeps the account in account_table; an account already there gets the new token and time.
     * Returns the account's agree (1 once it has agreed).
     */
    private int saveAccount(String id, String uid, String userName, String token, String nickName, String openId, int isGuest) {
        // Opens the database fresh for each call and closes it before returning.
        SQLiteDatabase db = new AccountDbHelper(activity).getWritableDatabase();
        String time = System.currentTimeMillis() + "";
        // On a repeat login of the same id only token and time change; username, nickname, isguest
        // and agree keep their first values.
        db.execSQL("insert or ignore into account_table(id,uid,username,token,nickname,openid,isguest,time) values(?,?,?,?,?,?,?,?)",
                new Object[]{id, uid, userName, token, nickName, openId, isGuest, time});
        db.execSQL("update account_table set token = ?, time = ? where id = ?", new Object[]{token, time, id});
        Cursor cursor = db.rawQuery("select agree from account_table where id = ?", new String[]{id});
        int agree = cursor.moveToFirst() ? cursor.getInt(0) : 0;
        cursor.close();
        db.close();
        return agree;
    }

    public abstract void callLogin(Activity activity, HashMap<String, Object> params);

    public abstract void logOut();

    public abstract void onActivityResult(int requestCode, int resultCode, Intent data);

    public abstract void onDestroy();

    public abstract void onPause();

    public abstract void onStop();

    public void setIsBind(boolean isBind) {
        bindMode = isBind;
    }

    /**
     * When true, success neither finishes activity nor sets the guest tip flag.
     */
    private boolean autoLogin = false;

    public void setAutoLogin(boolean autoLogin) {
        this.autoLogin = autoLogin;
    }

    public String getChannel(Context mContext) {

        // Returns an empty string; loginLogic takes package_code from AutoLoginConfig instead.
        return "";
    }

    /**
     * loginType is stored as the login preference: the shown subclasses pass 2 for anonymous, 1
     * for Facebook and 3 for Google and token logins.
     */
    public void loginLogic(String url, HashMap<String, Object> params, final int loginType) {
        //获取产品编码
        String productCode = SdkState.getProductCode();
        //获取imei
        String deviceid = DeviceUtils.getImei(activity);
        //获取源设备机型
        String deviceName = DeviceUtils.getBase64(DeviceUtils.getDeviceModel());
        //获取源设备系统版本号
        String deviceVersion = DeviceUtils.getBase64(DeviceUtils.getDeviceVersion());

        //进行参数的Map封装
        params.put("product_code", productCode);
        // Fields are added to the caller's map, so values it set for these keys, such as lang, are
        // overwritten.
        params.put("time", System.currentTimeMillis());
        params.put("uniqueid", deviceid);
        params.put("mac", DeviceUtils.getMac());
        params.put("idfa", "");
        params.put("os", "android");
        params.put("lang", "zh-cn");
        params.put("equipmentname", deviceName);
        params.put("equipmentos", deviceVersion);
        params.put("package_code", AutoLoginConfig.getInstance().getChannel(activity));
        params.put("version", "1.3.7");
        params.put("uuid", DeviceUtils.getUuid(activity));
        params.put("imei", DeviceUtils.getImei(activity));
        params.put("androidid", DeviceUtils.getAndroidid(activity));
        params.put("gps_adid", DeviceUtils.getGoogleAdId());
        params.put("device_id", SdkState.getPushId());
        params.put("package_name", DeviceUtils.getPackageName(activity));

        //在最后进行sign的判断，并携带进参数中
        String sign = DeviceUtils.getSign(params);
        params.put("sign", sign);
        HttpUtil.sendPostRequest(url, params, new ResponseHandler(activity) {

            @Override
            public void callbackSuccess(JSONObject result) {
                Log.e("TAG", "loginsuccess-----------");
                try {
                    // Branches on code: 0 stores the session, -55 reopens the login screen with
                    // the server message, any other value is a failure.
                    int code = result.getInt("code");
                    String msg = result.getString("msg");
                    if (code == 0) {
                        JSONObject param = result.getJSONObject("data");

                        // getString throws on any missing field, dropping to the catch below.
                        String uid = param.getString("uid");
                        String nickName = param.getString("nickname");
                        String tokenOpenID = param.getString("open_id");
                        SdkState.setToken(param.getString("token"));
                        SharedPreferences.Editor editor = activity.getSharedPreferences("data", Context.MODE_PRIVATE).edit();
                        // Only login type 2 records the returned open_id in preferences.
                        if (loginType == 2) {
                            editor.putString("open_id", tokenOpenID);
                        }
                        // A bind keeps the saved token; only a login replaces it.
                        if (!bindMode) {
                            editor.putString("token", param.getString("token"));
                        }
                        // login is written even for binds, so a bind through the Facebook handler
                        // stores 1.
                        editor.putInt("login", loginType);
                        editor.commit();
                        String source = param.getString("source");
                        SdkState.setOpenid(tokenOpenID);
                        SdkState.setSource(source);
                        SdkState.setUid(uid);
                        SdkManager.getInstance().setHasLogined(true);
                        // The account as the user center shows it: a guest by its nickname, others
                        // by their open_id.
                        int isGuest = param.getInt("is_guest");
                        SdkState.setIsGuest(isGuest);
                        SdkState.setUserName(isGuest == 1 ? nickName : tokenOpenID);
                        // The account id joins open_id and source, e.g. open_id abc with source
                        // GUEST gives abcGUEST.
                        SdkState.setId(tokenOpenID + source);
                        int agree = saveAccount(SdkState.getId(), uid, SdkState.getUserName(), param.getString("token"), nickName, tokenOpenID, isGuest);
                        // A login of an account that has not agreed opens the agreement screen on the game activity.
                        if (!bindMode) {
                            SdkState.setAgreement(agree);
                            if (agree != 1) {
                                Activity game = SdkManager.getInstance().getActivity();
                                // Started from the SDK's game activity rather than activity, which
                                // handleLoginResult may finish just after.
                                game.startActivity(new Intent(game, AgreementActivity.class));
                            }
                        }
                        // The notifiers fire once the session is stored, so listeners read it.
                        handleLoginResult(param);
                        // Runs after the notifiers for binds and logins alike.
                        AutoLoginConfig.getInstance().showFloatView();
                        String action = param.getString("action");
                        // A register action adds a registration event before the login event,
                        // which every success tracks.
                        if (action.equals("register")) {
                            AdjustEvent registerEvent = new AdjustEvent(EventNames.getRegisterEvent());
                            registerEvent.addCallbackParameter("uuid", DeviceUtils.getUuid(activity));
                            registerEvent.addCallbackParameter("userid", uid);
                            registerEvent.addCallbackParameter("product_code", SdkState.getProductCode());
                            Adjust.trackEvent(registerEvent);
                        }
                        AdjustEvent loginEvent = new AdjustEvent(EventNames.getLoginEvent());
                        loginEvent.addCallbackParameter("uuid", DeviceUtils.getUuid(activity));
                        loginEvent.addCallbackParameter("userid", uid);
                        loginEvent.addCallbackParameter("product_code", SdkState.getProductCode());
                        Adjust.trackEvent(loginEvent);

                    } else if (code == -55) {
                        // The login screen starts in a new task, and no notifier is called on this
                        // path.
                        Toast.makeText(activity, msg, Toast.LENGTH_LONG).show();
                        Intent intent = new Intent(activity, LoginActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        activity.startActivity(intent);
                    } else {
                        if (bindMode) {
                            CallbackHub.getInstance().getBindNotifier().onFailed(msg, "");
                        } else {
                            CallbackHub.getInstance().getLoginNotifier().onFailed(msg, "");

                        }
                        // Failures are both reported to the notifier and shown as a long toast.
                        Toast.makeText(activity, msg, Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    // A malformed success body is only logged: no notifier fires, and state set
                    // before the failing field stays set.
                    e.printStackTrace();
                }
            }

            // Transport errors go to the bind or login notifier as failures.
            @Override
            public void callbackError(String error) {
                //其他错误回调
                Log.e("TAG", "callbackError-----------error=" + error);
                if (bindMode) {
                    CallbackHub.getInstance().getBindNotifier().onFailed(error, "");
                } else {
                    CallbackHub.getInstance().getLoginNotifier().onFailed(error, "");
                }
            }

        });
    }
}
