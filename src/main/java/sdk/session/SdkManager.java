/*
 * Singleton that coordinates account login, account binding, logout and analytics events. login
 * stores the activity and picks a LoginHandler from saved preferences: a stored token first, then
 * the last login type, otherwise it opens LoginActivity. The chosen handler is kept in
 * loginManager, so that onActivityResult and logout can reach it later. logout posts device and
 * session fields to a server and, on success, removes floating views and calls the handler's
 * logOut. Role changes and custom events are forwarded to TrackingEntry.
 */
package sdk.session;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.evtelin.sdk.TrackingEntry;
import com.pridanix.activity.LoginActivity;
import com.pridanix.bean.GameRoleInfo;
import com.pridanix.bean.SdkState;
import com.pridanix.util.DeviceUtils;
import com.pridanix.util.FloatView_util;
import com.pridanix.util.HttpUtil;
import com.pridanix.util.ResponseHandler;

import app.login.AnonymousLogin;
import app.login.FacebookLogin;
import app.login.GoogleLogin;
import app.login.LoginHandler;
import app.login.TokenLogin;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * SDK 登录、登出与事件上报入口
 */
public class SdkManager {
    /**
     * Monitor used only by getInstance's double-checked creation.
     */
    private static byte[] LOCK = new byte[0];
    /**
     * Set only by login. It stays null until login runs, and logout's success path reads it.
     */
    private Activity activity;
    private boolean hasLogined;

    /**
     * Replaced by bind, by login's non-UI branches and by setLoginManager. Whichever handler was
     * assigned last receives onActivityResult and logOut.
     */
    private LoginHandler loginManager;
    private SharedPreferences preferences;

    public static volatile SdkManager instance = null;

    //静态工厂方法
    public static SdkManager getInstance() {
        if (instance == null) {
            synchronized (LOCK) {
                if (instance == null) {
                    instance = new SdkManager();
                }
            }
        }
        return instance;
    }

    /**
     * Any channel other than "facebook" selects Google login, and a null channel throws
     * NullPointerException. Only open_id is placed in the params.
     */
    public void bind(Activity activity, String openid, String loginChannel) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("open_id", openid);
        if (loginChannel.equals("facebook")) {
            loginManager = new FacebookLogin();
        } else {
            loginManager = new GoogleLogin();
        }
        loginManager.setIsBind(true);
        loginManager.callLogin(activity, params);
    }

    public Activity getActivity() {
        return activity;
    }

    public boolean isHasLogined() {
        return hasLogined;
    }

    public void login(final Activity activity, String pushId) {
        SdkState.setPushId(pushId);
        this.activity = activity;
        // Preferences come from the private "data" file, and this is the only place the field is
        // assigned.
        preferences = activity.getSharedPreferences("data", Context.MODE_PRIVATE);
        // Defaults to 0 when no type was saved, which later falls through to the LoginActivity
        // branch.
        int loginType = preferences.getInt("login", 0);
        String token = preferences.getString("token", "");
        HashMap<String, Object> params = new HashMap<String, Object>();
        // 登录优先级(1有token)
        if ((token != null) && !(token.equals(""))) {
            params.put("token", token);
            loginManager = new TokenLogin();
            loginManager.setAutoLogin(true);
            loginManager.callLogin(activity, params);
            return;
        }
        DeviceUtils.getAccountList(activity);

        // 登录优先级(2上次登录类型)
        if (loginType == 1) {
            loginManager = new FacebookLogin();
        } else if (loginType == 2) {
            String openid = preferences.getString("open_id", "");
            params.put("open_id", openid);
            loginManager = new AnonymousLogin();
        } else if (loginType == 3) {
            loginManager = new GoogleLogin();
        } else {
            // When the activity is already finishing, no screen is started. Instead an
            // "activityFinishedWhenCallLogin" event carrying the current time is reported.
            if (!activity.isFinishing()) {
                Intent intent = new Intent(activity, LoginActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                activity.startActivity(intent);
                return;
            } else {
                try {
                    JSONObject jsonObject = new JSONObject();
                    long now = System.currentTimeMillis();
                    jsonObject.put("time", now + "");
                    SdkManager.getInstance().upLoadCustomEvent(activity, "activityFinishedWhenCallLogin", jsonObject);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return;
            }
        }
        // Reached only for saved types 1 to 3, because every other branch returns earlier.
        loginManager.setAutoLogin(true);
        loginManager.callLogin(activity, params);
    }

    /**
     * Assembles device and session fields, signs them, and posts them to the logout endpoint. The
     * outcome is handled asynchronously in the ResponseHandler.
     */
    public void logout(final Activity activity) {
        HashMap<String, Object> map = new HashMap<String, Object>();
        String productCode = SdkState.getProductCode();
        String equipmentname = DeviceUtils.getBase64(DeviceUtils.getDeviceModel());
        String osversion = DeviceUtils.getBase64(DeviceUtils.getDeviceVersion());
        map.put("product_code", productCode);
        map.put("time", System.currentTimeMillis());
        map.put("uniqueid", DeviceUtils.getImei(activity));
        map.put("mac", DeviceUtils.getMac());
        map.put("idfa", "");
        map.put("token", SdkState.getToken());
        map.put("os", "android");
        map.put("equipmentname", equipmentname);
        map.put("equipmentos", osversion);
        map.put("version", "1.3.7");
        map.put("package_code", DeviceUtils.getChannel(activity));
        map.put("uuid", DeviceUtils.getUuid(activity));
        map.put("imei", DeviceUtils.getImei(activity));
        map.put("androidid", DeviceUtils.getAndroidid(activity));
        // The signature is computed from the map as it stands at this point, so any field added
        // after this line is not part of its input.
        map.put("sign", DeviceUtils.getSign(map));
        String url = "https://api.gameservice.example/v2/token/logout";
        Log.e("url", url);
        // callbackError does nothing, so a failed request leaves the floating views, the handler
        // and the login state untouched.
        HttpUtil.sendPostRequest(url, map, new ResponseHandler(activity) {
            @Override
            public void callbackSuccess(JSONObject jsonObject) {
                int code;
                String msg;
                try {
                    code = jsonObject.getInt("code");
                    msg = jsonObject.getString("msg");
                    // Code 0 means success. Any other code shows the server's msg in a long Toast
                    // on the activity passed to logout.
                    if (code == 0) {
                        //清除悬浮窗
                        FrameLayout rootView = (FrameLayout) SdkManager.getInstance().getActivity().getWindow().getDecorView();
                        for (int i = 0; i < rootView.getChildCount(); i++) {
                            View floatViews = rootView.getChildAt(i);
                            // Only FloatView_util children of the decor view are destroyed. Other
                            // children are left alone.
                            if (floatViews instanceof FloatView_util) {
                                ((FloatView_util) floatViews).destroy();
                            }
                        }
                        // loginManager is null when neither login, bind nor setLoginManager has
                        // assigned a handler. In that case the logout is only logged.
                        if (loginManager != null) {
                            loginManager.logOut();
                        } else {
                            Log.e("TAG", "loginManager=null");
                        }
                    } else {
                        //注销失败提示
                        Toast.makeText(activity, msg, Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void callbackError(String error) {
            }
        });
    }

    /**
     * Results are forwarded only to the handler currently held in loginManager, and are dropped
     * when there is none.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (loginManager != null) {
            loginManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    public void onDestroy() {
    }

    /**
     * The user level, VIP level and server id must be decimal integer strings. Otherwise
     * Integer.parseInt throws before SdkState is fully updated and before any event is sent. When
     * createRole is true, a role creation is reported. When it is false, a "roleUpgrade" custom
     * event with the same JSON is reported.
     */
    public void setGameRoleInfo(Activity activity, GameRoleInfo roleInfo, boolean createRole) {
        SdkState.setRoleName(roleInfo.getGameRoleName());
        SdkState.setRoleLevel(Integer.parseInt(roleInfo.getGameUserLevel()));
        SdkState.setVipLevel(Integer.parseInt(roleInfo.getVipLevel()));
        SdkState.setServerId(Integer.parseInt(roleInfo.getServerId()));
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("roleid", roleInfo.getGameRoleId());
            jsonObject.put("rolename", roleInfo.getGameRoleName());
            jsonObject.put("rolelevel", roleInfo.getGameUserLevel());
            jsonObject.put("zoneid", roleInfo.getServerId());
            jsonObject.put("zonename", roleInfo.getServerName());
            // Records the report time in epoch milliseconds, not the role's real creation time.
            jsonObject.put("rolectime", System.currentTimeMillis());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (createRole) {
            TrackingEntry.getInstance().createRole(activity, roleInfo.getUid(), jsonObject.toString());
        } else {
            TrackingEntry.getInstance().customEvent(activity, roleInfo.getUid(), "roleUpgrade", jsonObject.toString());
        }
    }

    public void setHasLogined(boolean b) {
        hasLogined = b;
    }

    /**
     * Lets a handler created elsewhere become the target of onActivityResult and logout.
     */
    public void setLoginManager(LoginHandler loginManager) {
        this.loginManager = loginManager;
    }

    public void upLoadAdjustEvent(Activity activity, String eventToken) {
        TrackingEntry.getInstance().adjustEvent(activity, eventToken);
    }

    /**
     * The uid is read from SdkState when the method is called, rather than passed in. The JSON
     * payload is sent as a string.
     */
    public void upLoadCustomEvent(Activity activity, String eventName, JSONObject jsonObject) {
        DeviceUtils.jsonToMap(jsonObject.toString());
        String uid = SdkState.getUid();
        TrackingEntry.getInstance().customEvent(activity, uid, eventName, jsonObject.toString());
    }
}
