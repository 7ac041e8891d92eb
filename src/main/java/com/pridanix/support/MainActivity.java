/*
 * Hosts an HTML5 game in a full-screen WebView and connects it to a native login, payment and
 * analytics SDK. onCreate registers SDK result callbacks that answer the page by running
 * JavaScript in it. It then asks a server for the game URL and whether a newer app version exists,
 * and only when none exists does initWebView build the WebView, start a looping splash progress
 * bar and load the page one second later. The page calls back through the object added by
 * addJsBridge. Its init calls post to a static Handler that hides the splash and stops the
 * progress thread through the shared static initDone flag, while lifecycle events and activity
 * results are forwarded to the SDK singletons.
 */
package com.pridanix.support;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.custom.CustomEntry;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.ptft0820.kovhw.R;
import com.pridanix.bean.GameRoleInfo;
import com.pridanix.bean.OrderInfo;
import com.pridanix.bean.SdkState;
import com.pridanix.bean.UserSession;
import com.pridanix.util.DeviceUtils;
import com.pridanix.util.ResourceUtil;
import com.pridanix.util.ResponseHandler;

import app.callback.AuthCallback;
import app.callback.LogoutCallback;
import app.callback.LoginNotifier;
import app.callback.Marker;
import app.callback.SuccessCallback;
import app.callback.SwitchAccountNotifier;
import app.callback.TokenCallback;

import sdk.session.AutoLoginConfig;
import sdk.session.CallbackHub;
import sdk.session.SdkManager;

import sdk.ui.dialog.ConfirmCallback;

import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class MainActivity extends Activity {
    /**
     * Cleared only by the SDK exit callback, right before finish; onDestroy reads it.
     */
    private boolean traceDestroy = true;
    private boolean firstCreate = true;

    /**
     * Static so the JavaScript bridge and the progress thread reach the same handler; it is
     * created in initWebView and holds the activity only weakly.
     */
    private static ActivityHandler handler;
    /**
     * Static flag shared by the progress thread, which loops while it is false, and
     * ActivityHandler, which sets it on message 1; the exit callback resets it to false so a later
     * activity starts with the progress loop running again.
     */
    private static boolean initDone;
    private WebView webView;
    private ImageView splashImage;
    private ProgressBar progressBar;
    private FrameLayout contentLayout;
    /**
     * Game page address built in checkAppVersion; openOutside compares every navigated link
     * against its scheme and host, so it must be set before the page loads.
     */
    private String initUrl;
    /**
     * The server's new_version value: empty means no update, otherwise it is parsed as a URI and
     * opened in the store app.
     */
    private String newVersion;

    /**
     * Attached to every order in pay through setRsa; nothing else in this class reads it.
     */
    private String publicKey = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAtLDFAzTXLP/ceU6WAdzH9vOFNjsc9QXuMLStq3MPo14ImwGT/8uDEN3elovwLME4zkklyJSeHDJGewP9OgLIELN7M+zpp56GiJUZuxJx8Eqhmj/EycYZyO+/jUYLCDFbowVWz7xttP7LWNLY76td0Pt1kAMvBOrEPrJIvJfyN8U14hmKBi7d671Vp0LX9JcrFvEX9PxF0iTcruGYXjkbuuDSjN/kk9ZE7yyT2HZFSPfTAMMt4ugkGyoJMapvzW/c/RuaNg5+EKxJTVKeN6SFmamiBhsrxieBvXaSwP5QLPDAvLqLluN7jdITsT3Y9Z+rcWqTUMVhQPJPLcNF6OSqjwIDAQAB";

    CallbackManager callbackManager;//facebook分享回调处理
    ShareDialog shareDialog;//facebook分享界面

    private void addJsBridge() {
        webView.addJavascriptInterface(new Object() {
            // Posts message 1 before parsing, so the splash and progress bar are hidden even when
            // the JSON is bad. productCode, productKey and gameCode are all required; a missing
            // key throws JSONException, which is only printed, and the SDK is then not
            // initialised. The result reaches the page through nativeSdkInitCallback, set in
            // onCreate.
            @JavascriptInterface
            public void init(String data) { // 保存初始化信息，初始化sdk
                handler.sendEmptyMessage(1);

                try {
                    JSONObject jsonObject = new JSONObject(data);   // 取出游戏信息
                    String productCode = jsonObject.getString("productCode");
                    String productKey = jsonObject.getString("productKey");
                    String gameCode = jsonObject.getString("gameCode");

                    AutoLoginConfig.getInstance().init(MainActivity.this, productCode, productKey, gameCode, true);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // Reads seven required fields and opens the FAQ screen with them, passing the fixed
            // values "1" and an empty string as the last two arguments; a missing field or a
            // non-integer serverid, viplevel or rolelevel aborts the call after printing the
            // error.
            @JavascriptInterface
            public void h5CallCustom(String data) {
                try {
                    JSONObject jsonObject = new JSONObject(data);   // 取出游戏信息
                    String uid = jsonObject.getString("uid");
                    String account = jsonObject.getString("account");
                    String rolename = jsonObject.getString("rolename");
                    String game = jsonObject.getString("game");
                    int serverid = jsonObject.getInt("serverid");
                    int viplevel = jsonObject.getInt("viplevel");
                    int rolelevel = jsonObject.getInt("rolelevel");

                    CustomEntry.getInstance(MainActivity.this).goToFAQ(MainActivity.this, uid, account, rolename, game, serverid, viplevel, rolelevel, "1", "");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // Seven-argument form: takes the same role data as separate arguments and opens the
            // custom service screen instead of the FAQ one.
            @JavascriptInterface
            public void h5CallCustom(String uid, String account, String rolename, String game, int serverid, int viplevel, int rolelevel) {
                CustomEntry.getInstance(MainActivity.this).goToCustom(MainActivity.this, uid, account, rolename, game, serverid, viplevel, rolelevel, "");
            }

            @JavascriptInterface
            public void h5LoginSuccess(String data) {
            }

            @JavascriptInterface
            public void h5RegistSuccess(String data) {
            }

            @JavascriptInterface
            public void h5PaySuccess(String appId, String signuture, String data) {
            }

            // Both h5init and h5InitSuccess end the splash through message 1; h5InitSuccess also
            // initialises the custom service entry.
            @JavascriptInterface
            public void h5init() {
                handler.sendEmptyMessage(1);
            }

            @JavascriptInterface
            public void h5InitSuccess(String data) {
                handler.sendEmptyMessage(1);
                CustomEntry.getInstance(MainActivity.this).init(true);
            }

            // Logs an "h5callLogin" event stamped with the current time in milliseconds as a
            // string, then starts the SDK login whether or not the event could be built. The
            // outcome reaches the page through nativeSdkLloginCallback on success or refreshGame
            // on cancel.
            @JavascriptInterface
            public void login() {   // 游戏调用sdk登陆
                try {
                    JSONObject jsonMessage = new JSONObject();
                    jsonMessage.put("time", (System.currentTimeMillis()) + "");
                    SdkManager.getInstance().upLoadCustomEvent(MainActivity.this,"h5callLogin",jsonMessage);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                SdkManager.getInstance().login(MainActivity.this,"");
            }

            // The page learns that logout has finished through nativeSdkLogoutCallback, from the
            // logout notifier set in onCreate.
            @JavascriptInterface
            public void logout() {   // 游戏调用sdk注销
                Log.e("LOGOUT","------------------");
                SdkManager.getInstance().logout(MainActivity.this);
            }

            // Returns the SDK's device-info string straight to the calling JavaScript, so the page
            // gets it as the call's return value.
            @JavascriptInterface
            public String getDeviceInfo() {   // 游戏调用sdk获取设备信息
                return AutoLoginConfig.getInstance().getInfo(MainActivity.this,"");
            }

            // Expects a string "action" and a nested object "extrasParams"; if extrasParams is
            // missing or not an object, the event is dropped.
            @JavascriptInterface
            public void uploadCustomEvent(String data) {   // 游戏上传自定义事件
                try {
                    JSONObject jsonpObject = new JSONObject(data);   // 取出游戏信息
                    String action = jsonpObject.getString("action");
                    JSONObject extrasParams = jsonpObject.getJSONObject("extrasParams");
                    SdkManager.getInstance().upLoadCustomEvent(MainActivity.this,action,extrasParams);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // Needs only an "eventToken" string; anything else in the object is ignored.
            @JavascriptInterface
            public void uploadAdjustEvent(String data) {   // 游戏上传Adjust事件
                try {
                    JSONObject jsonpObject = new JSONObject(data);   // 取出游戏信息
                    String token = jsonpObject.getString("eventToken");
                    SdkManager.getInstance().upLoadAdjustEvent(MainActivity.this,token);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @JavascriptInterface
            public void loaded() {   // 游戏页面加载回调
                Log.e("LOGOUT","------------------");
            }

            // All nine text fields and the boolean isCreateRole are required, and any missing key
            // drops the whole update. Android's org.json getString also coerces numbers, so a
            // serverId sent as 12 is stored as "12".
            @JavascriptInterface
            public void updateRole(String data) { // 游戏上传角色信息
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    String serverid = jsonObject.getString("serverId");   // 取出角色信息
                    String servername = jsonObject.getString("serverName");
                    String gameRoleName = jsonObject.getString("userRoleName");
                    String gameRoleId = jsonObject.getString("userRoleId");
                    String gameUserLevel = jsonObject.getString("userRoleLevel");
                    String vipLevel = jsonObject.getString("vipLevel");
                    String gameBalance = jsonObject.getString("userRoleBalance");
                    String partyName = jsonObject.getString("partyName");
                    String uid = jsonObject.getString("uid");
                    GameRoleInfo roleInfo = new GameRoleInfo();
                    roleInfo.setServerId(serverid);
                    roleInfo.setServerName(servername);
                    roleInfo.setGameRoleName(gameRoleName);
                    roleInfo.setGameRoleId(gameRoleId);
                    roleInfo.setGameUserLevel(gameUserLevel);
                    roleInfo.setVipLevel(vipLevel);
                    roleInfo.setGameBalance(gameBalance);
                    roleInfo.setPartyName(partyName);
                    roleInfo.setUid(uid);
                    boolean isCreateRole = jsonObject.getBoolean("isCreateRole");

                    SdkManager.getInstance().setGameRoleInfo(MainActivity.this, roleInfo, isCreateRole);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }


            // Builds the role (without uid, unlike updateRole) and the order from one JSON object,
            // mapping page keys to setters: cpOrderNo to setCpOrderInfo, subject to setGoodsName,
            // and user_currency and user_money to the user fields. count must be an integer, and
            // amount and user_money must be numbers. Any missing key or wrong type drops the
            // payment after printing the error, and this method sends the page no reply.
            @JavascriptInterface
            public void pay(String data) { // 提交订单，游戏调用支付
                try {
                    JSONObject jsonObject = new JSONObject(data);   // 取出游戏信息
                    String serverid = jsonObject.getString("serverId");
                    String servername = jsonObject.getString("serverName");
                    String gameRoleName = jsonObject.getString("userRoleName");
                    String gameRoleId = jsonObject.getString("userRoleId");
                    String gameUserLevel = jsonObject.getString("userRoleLevel");
                    String vipLevel = jsonObject.getString("vipLevel");
                    String gameBalance = jsonObject.getString("userRoleBalance");
                    String partyName = jsonObject.getString("partyName");
                    String payGoodsId = jsonObject.getString("payGoodsId");

                    GameRoleInfo roleInfo = new GameRoleInfo();
                    roleInfo.setServerId(serverid);
                    roleInfo.setServerName(servername);
                    roleInfo.setGameRoleName(gameRoleName);
                    roleInfo.setGameRoleId(gameRoleId);
                    roleInfo.setGameUserLevel(gameUserLevel);
                    roleInfo.setVipLevel(vipLevel);
                    roleInfo.setGameBalance(gameBalance);
                    roleInfo.setPartyName(partyName);

                    String goodsID = jsonObject.getString("goodsId");
                    String cpOrderId = jsonObject.getString("cpOrderNo");
                    String goodsName = jsonObject.getString("subject");
                    int count = jsonObject.getInt("count");
                    double amount = jsonObject.getDouble("amount");
                    String currency = jsonObject.getString("currency");
                    String userCurrency = jsonObject.getString("user_currency");
                    double userMoney = jsonObject.getDouble("user_money");
                    // extrasParams is read as text; if the page sends a JSON object here,
                    // getString returns its serialised form.
                    String extraparams = jsonObject.getString("extrasParams");

                    OrderInfo orderInfo = new OrderInfo();
                    orderInfo.setAmount(amount);
                    orderInfo.setUserCurrency(userCurrency);
                    orderInfo.setCurrency(currency);
                    orderInfo.setUserMoney(userMoney);
                    orderInfo.setGoodsID(goodsID);
                    orderInfo.setCpOrderInfo(cpOrderId);
                    orderInfo.setGoodsName(goodsName);
                    orderInfo.setCount(count);
                    orderInfo.setPayGoodsId(payGoodsId);
                    orderInfo.setExtrasParams(extraparams);
                    orderInfo.setRsa(publicKey);

                    AutoLoginConfig.getInstance().pay(MainActivity.this, orderInfo, roleInfo);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // Requires open_id and type; the result comes back as bindCallback(0) on success or
            // bindCallback(1) on failure, through the notifier set in onCreate.
            @JavascriptInterface
            public void bind(String data) { // 绑定账号
                try {
                    JSONObject jsonObject = new JSONObject(data);   // 取出游戏信息
                    String openId = jsonObject.getString("open_id");
                    String type = jsonObject.getString("type");

                    SdkManager.getInstance().bind(MainActivity.this, openId, type);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

          // Parses the page's string as a URI and hands it to whichever app handles ACTION_VIEW
          // for it.
          @JavascriptInterface
            public void showPackageViews(String data) {     // 打开外部链接
                Uri uriUrl = Uri.parse(data);
                Intent launchBrowser = new Intent(Intent.ACTION_VIEW, uriUrl);
                startActivity(launchBrowser);
            }

            // If the JSON lacks facebook_homepage, the method returns before launching anything.
            @JavascriptInterface
            public void callFBFansPage(String data) {
                String facebook_homepage = "";
                try {
                    JSONObject fb = new JSONObject(data);
                    facebook_homepage = fb.getString("facebook_homepage");   // 取出游戏信息
                } catch (JSONException e) {
                    e.printStackTrace();
                    return;
                }

                Uri uriUrl = Uri.parse(facebook_homepage);
                Intent launchBrowser = new Intent(Intent.ACTION_VIEW, uriUrl);
                startActivity(launchBrowser);
            }

            // Unlike callFBFansPage, a parse error does not return here, so the code below still
            // runs with vipId left empty.
            @JavascriptInterface
            public void callFBVipPage(String data) {
                String vipId = "";
                try {
                    JSONObject fb = new JSONObject(data);
                    vipId = fb.getString("facebook_vipId");   // 取出游戏信息
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                String url = "fb://profile/" + vipId;

                try {
                    // 检测是否安装了facebook，有就调用facebookapp
                    PackageManager packageManager = MainActivity.this.getPackageManager();
                    packageManager.getPackageInfo("com.facebook.katana", 0);
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(intent);
                } catch (Exception e) {//若无法打开facebookapp,则启动浏览器 进入facebook网
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/" + vipId + "/"));
                    startActivity(intent);
                }
            }

            // Does nothing when the share dialog cannot show link content, and the page then gets
            // no shareCallback. shareDialog is assigned in initWebView right after the delayed
            // page load is posted, so it is already set by the time the page can call this.
            @JavascriptInterface
            public void shareToFacebook(String sharelink) {
                if (ShareDialog.canShow(ShareLinkContent.class)) {
                    ShareLinkContent linkContent = new ShareLinkContent.Builder()
                            .setContentUrl(Uri.parse(sharelink))
                            .build();
                    shareDialog.show(linkContent);
                }
            }
        }, "PridaNix");
    }

    /**
     * Applies the window flags, creates the Facebook callback manager, starts the version check
     * and registers every SDK notifier; the WebView itself is built later, from the version-check
     * reply.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!firstCreate) {
            finish();
            return;
        }
        firstCreate = false;

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);//保持屏幕常亮
        // requestWindowFeature must come before setContentView, or Android throws; the no-title
        // and full-screen settings shape the window the layout is placed into.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);

        setContentView(R.layout.activity_main);
        // Created before checkAppVersion because initWebView registers the share callback with it
        // and onActivityResult forwards every result to it.
        callbackManager = CallbackManager.Factory.create();
        checkAppVersion();

        // Hands the SDK's init data to the page by calling nativeSdkInitCallback with it inside
        // single quotes; a failure only shows a toast and logs.
        CallbackHub.getInstance().setInitNotifier(new TokenCallback() {  // sdk初始化回调
            @Override
            public void onSuccess(String data) {
                webView.loadUrl("javascript:nativeSdkInitCallback('" +data+ "')");
            }

            @Override
            public void onFailed(String msg, String errorCode) {
                Toast.makeText(MainActivity.this,"init failed:---------------message=" +msg, Toast.LENGTH_LONG).show();
                Log.e("init", "init failed:---------------message=" + msg);
            }
        });

        CallbackHub.getInstance().setLoginNotifier(new LoginNotifier() {    // sdk登陆回调
            @Override
            public void onH5Success(final String data) {
                // WebView calls must run on the UI thread, so the page callback is posted with
                // runOnUiThread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        webView.loadUrl("javascript:nativeSdkLloginCallback('" + data + "')");
                    }
                });
            }

            // A cancelled login makes the page call refreshGame.
            public void onCancel() {
                webView.loadUrl("javascript:refreshGame()");
            }

            @Override
            public void onSuccess(UserSession userSession) {

            }

            @Override
            public void onFailed(String msg, String errorCode) {

            }
        });

        CallbackHub.getInstance().setBindNotifier(new AuthCallback() {  // sdk绑定回调
            @Override
            public void onSuccess() {
                // Bind results reach the page as 0 for success and 1 for failure.
                webView.loadUrl("javascript:bindCallback(0)");
            }

            @Override
            public void onFailed(String msg, String errorCode) {
                webView.loadUrl("javascript:bindCallback(1)");
            }
        });

        CallbackHub.getInstance().setPayNotifier(new Marker() {
            public void onSuccess(String s, String s1, String s2) {

            }

            public void onFailed(String s, String s1, String s2) {

            }

            public void onCancel(String s) {

            }
        });

        // Runs when the SDK confirms the exit started from onBackPressed; it clears traceDestroy
        // and the static initDone before finishing the activity.
        CallbackHub.getInstance().setExitNotifier(new SuccessCallback() {
            @Override
            public void onSuccess() {
                traceDestroy = false;
                initDone = false;
                finish();
            }

            public void onFailed(String msg, String errorCode) {

            }
        });

        CallbackHub.getInstance().setSwitchAccountNotifier(new SwitchAccountNotifier() {

            public void onSuccess(SdkState sdkState) {
            }

            public void onFailed(String msg, String errorCode) {

            }

            public void onCancel() {
            }
        });

        CallbackHub.getInstance().setLogoutNotifier(new LogoutCallback() {

            @Override
            public void onSuccess() {
                // Reports a completed logout to the page; failures are not forwarded.
                webView.loadUrl("javascript:nativeSdkLogoutCallback()");
            }

            public void onFailed(String msg, String errorCode) {

            }
        });
    }

    /**
     * Hides both bars in sticky immersive mode, and the listener reapplies the flags whenever the
     * FULLSCREEN bit is cleared, which happens when the system shows the bars again;
     * onWindowFocusChanged calls this on every focus gain.
     */
    private void hideSystemBars() { // 去除虚拟按键和状态栏
        final View decorView = getWindow().getDecorView();
        decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN);

        decorView.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
            @Override
            public void onSystemUiVisibilityChange(int visibility) {
                if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {
                    decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN);
                }
            }
        });
    }

    /**
     * Checks the network through the SDK, then asks the app-info service for the game URL, the
     * language and any required update, sending the product code, the app version name and the os.
     * The TreeMap keeps the parameters in key order: os, product_code, version.
     */
    private void checkAppVersion() {    // 首先检查新版本
        AutoLoginConfig.getInstance().checkNetwork(this);
        Map<String, Object> map = new TreeMap<>();
        // Read from the bundled XML; if the asset is missing, an empty code is still sent.
        final String productCode = getProductCode(getApplicationContext());
        map.put("product_code", getProductCode(getApplicationContext()));
        map.put("version", DeviceUtils.getVersionName(getApplicationContext()));
        map.put("os", "android");

        HttpHelper.sendGetRequest("https://play.appinfo.example/v2/app/info", map, new ResponseHandler(this, false) {
            @Override
            public void callbackSuccess(JSONObject response) {
                try {
                    JSONObject jsonObject = response.getJSONObject("data");
                    initUrl = jsonObject.getString("initialize");
                    String lang = jsonObject.getString("lang");
                    // Example: with initialize "X", lang "en" and product code "P1", initUrl
                    // becomes "X?lang=en&product_code=P1&t=" followed by the current milliseconds,
                    // so each launch requests a distinct address.
                    initUrl = initUrl + "?lang=" + lang + "&product_code=" + productCode + "&t=" + System.currentTimeMillis();
                    newVersion = jsonObject.getString("new_version");

                    // Only an empty new_version lets the game load; otherwise a dialog that cannot
                    // be dismissed by back or an outside tap offers the update, and initWebView is
                    // not called. A missing key in data stops here after printing, and
                    // callbackError does nothing, so in both of those cases no page is loaded.
                    if (newVersion.equals("")) {
                        initWebView();
                    } else {    // 提示更新
                        Dialog dialog = new TipDialog(MainActivity.this, ResourceUtil.getStyleId(MainActivity.this, "whale_dialog"), new ConfirmCallback() {
                            @Override
                            public void onClick() {
                                launchAppDetail(newVersion, "com.android.vending");
                            }
                        });
                        dialog.setCancelable(false);
                        dialog.show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void callbackError(String msg) {
            }
        });
    }

    /**
     * Builds the WebView in code, starts the splash progress thread, configures the view from the
     * cacheModel metadata, adds the JavaScript bridge and loads initUrl after one second. The
     * handler must exist before the bridge is added, because every init call from the page posts
     * to it.
     */
    private void initWebView() {    // 初始化webview，加载游戏页面
        KeyboardResizeHelper.assistActivity(this);
        contentLayout = findViewById(R.id.framelayout);
        // Created here, before the bridge and the progress thread use it; the no-argument Handler
        // binds to the looper of the thread that runs initWebView.
        handler = new ActivityHandler(this);

        // The WebView is built with the application context rather than the activity and fills the
        // layout's frame.
        webView = new WebView(getApplicationContext());
        webView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        contentLayout.addView(webView);

        splashImage = findViewById(R.id.iv);
        progressBar = findViewById(R.id.progressbar);
        // Sends message 2 every 10 ms with arg1 cycling from 0 to 99. arg1 takes i before the
        // increment, and when ++i reaches 100 it resets to 0, so one sweep of the bar takes about
        // one second. The loop stops once message 1 sets initDone or the activity is destroyed.
        new Thread(new Runnable() {
            @Override
            public void run() {
                int i = 0;
                while (!initDone && !isDestroyed()) {
                    Message msg = new Message();
                    msg.what = 2;
                    msg.arg1 = i;
                    if (++i == 100) {
                        i = 0;
                    }
                    handler.sendMessage(msg);
                    try {
                        Thread.sleep(10);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }).start();

        int cacheType = -1;
        try {
            Bundle metaData = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA).metaData;
            // The cacheModel metadata entry selects the cache mode; when that entry or the whole
            // metadata bundle is absent, cacheType stays -1.
            cacheType = metaData == null ? -1 : metaData.getInt("cacheModel", -1);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // Without cacheModel, setup stops here after a toast: no settings, no bridge and no page
        // load, so nothing sends message 1 and the progress loop runs until the activity is
        // destroyed.
        if (cacheType == -1) {
            Toast.makeText(MainActivity.this, "cache未配置", Toast.LENGTH_LONG).show();
            return;
        }

        webView.clearHistory();
        WebSettings wSet = webView.getSettings();

        //设置背景色
        webView.setBackgroundColor(0);

        // Mode 0 wipes the cache and never uses it, mode 1 prefers cached files even when stale,
        // and any other value keeps the WebView default.
        if (cacheType == 0) {
            webView.clearCache(true);
            wSet.setCacheMode(WebSettings.LOAD_NO_CACHE);
        } else if (cacheType == 1) {
            wSet.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        }

        wSet.setAllowFileAccess(true);
        wSet.setJavaScriptEnabled(true);
        wSet.setDatabaseEnabled(true);
        wSet.setBuiltInZoomControls(false);
        wSet.setUseWideViewPort(false);
        wSet.setSupportZoom(false);
        // Fixed at 100 so the system font-size setting does not rescale the game.
        wSet.setTextZoom(100);
        wSet.setBlockNetworkImage(false);
        wSet.setDomStorageEnabled(true);
        wSet.setLoadWithOverviewMode(true);

        // setMediaPlaybackRequiresUserGesture is guarded by this version check; with false, the
        // page can start audio or video without a tap.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            wSet.setMediaPlaybackRequiresUserGesture(false);
        }

        // From API 21, an https page is not allowed to load http resources.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            wSet.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }

        webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        // Keeps same-origin links in the WebView and sends all others to an outside app through
        // openOutside.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onReceivedSslError(final WebView view, final SslErrorHandler handler, SslError error) {
                Log.e("TAG", "onReceivedSslError----------" + error.getPrimaryError());
                if (error.getPrimaryError() == SslError.SSL_DATE_INVALID || error.getPrimaryError() == SslError.SSL_EXPIRED || error.getPrimaryError() == SslError.SSL_INVALID || error.getPrimaryError() == SslError.SSL_UNTRUSTED) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
                    String message = "SSL Certificate error." + error.getPrimaryError();
                    builder.setTitle("SSL Certificate Error");
                    builder.setMessage(message);
                    builder.setPositiveButton("continue", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            handler.cancel();
                        }
                    });

                    builder.create().show();
                } else {
                    handler.cancel();
                }
                super.onReceivedSslError(view, handler, error);
            }

            // Used from API 21: every navigation is taken over and true is returned; same-origin
            // URLs are loaded again with loadUrl, and others go to an outside app.
            @TargetApi(21)
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                if (!openOutside(request.getUrl())) {
                    view.loadUrl(request.getUrl().toString());
                }
                return true;
            }

            // Older entry point: only http and https URLs are taken over; any other scheme returns
            // false and the WebView handles it itself.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (url.startsWith("http://") || url.startsWith("https://")) {
                    if (!openOutside(Uri.parse(url))) {
                        view.loadUrl(url);
                        webView.stopLoading();
                    }
                    return true;
                }

                return false;
            }
        });

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                return super.onJsAlert(view, url, message, result);
            }
        });

        // Added before the first loadUrl, which is posted below; an injected object only appears
        // in JavaScript from the next page load, so the game sees PridaNix from its first script.
        addJsBridge();

        // Shows the frame and loads the page after 1000 ms, on the looper of the current thread.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                contentLayout.setVisibility(View.VISIBLE);
                webView.loadUrl(initUrl);
            }
        }, 1000);

        //Facebook分享
        shareDialog = new ShareDialog(this);

        // Share outcomes reach the page as shareCallback(true) only on success, and as
        // shareCallback(false) on cancel or error.
        shareDialog.registerCallback(callbackManager, new FacebookCallback<Sharer.Result>() {
            @Override
            public void onSuccess(Sharer.Result result) {
                Log.e("facebookshare","success");
                webView.loadUrl("javascript:shareCallback(true)");
            }

            @Override
            public void onCancel() {
                webView.loadUrl("javascript:shareCallback(false)");
            }

            @Override
            public void onError(FacebookException error) {
                webView.loadUrl("javascript:shareCallback(false)");
            }
        });
    }

    /**
     * Reports each finger-down to the SDK before normal dispatch; the event is never consumed
     * here.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            AutoLoginConfig.getInstance().clickScreen();
        }

        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void finish() {
        try {
            JSONObject jsonMessage = new JSONObject();
            jsonMessage.put("time", (System.currentTimeMillis()) + "");
            SdkManager.getInstance().upLoadCustomEvent(MainActivity.this,"callOnFinish",jsonMessage);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        super.finish();
    }

    /**
     * Returns the trimmed text of the productcode elements in assets/whalegame_config.xml, and
     * when several exist the last one wins because each match overwrites the previous one. A
     * missing asset, bad XML or no such element yields an empty string.
     */
    public String getProductCode(Context context) {
        AssetManager assetManager = context.getAssets();
        if (assetManager == null) {
            return "";
        }
        try (InputStream inputStream = assetManager.open("whalegame_config.xml")) {
            if (inputStream == null) {
                return "";
            }
            XmlPullParser xpp = XmlPullParserFactory.newInstance().newPullParser();

            xpp.setInput(inputStream, "utf-8");

            String productCode = "";
            int eventType = xpp.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                // getName is null for events that are not tags, but it is compared only inside
                // START_TAG.
                String nodeName = xpp.getName();
                switch (eventType) {
                    case XmlPullParser.START_TAG:
                        if (nodeName.equals("productcode")) {
                            productCode = xpp.nextText().trim();
                        }

                        break;
                }

                eventType = xpp.next();
            }

            inputStream.close();
            return productCode;
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * A page of another origin than the game page's opens in the browser, where the bridge is not.
     */
    private boolean openOutside(Uri uri) {
        // Example: with the game on https at some host, a link to the same host under https stays
        // in the WebView. An http link to that host, or one that adds an explicit port, differs in
        // scheme or authority and opens outside.
        Uri game = Uri.parse(initUrl);
        if (TextUtils.equals(uri.getScheme(), game.getScheme()) && TextUtils.equals(uri.getAuthority(), game.getAuthority())) {
            return false;
        }
        startActivity(new Intent(Intent.ACTION_VIEW, uri));
        return true;
    }

    /**
     * Opens the given URI (here the new_version value) in the named market package. An empty URI
     * returns at once, an empty package lets any app handle it, and a failure such as no matching
     * app is only printed.
     */
    public void launchAppDetail(String appPkg, String marketPkg) {
        try {
            if (TextUtils.isEmpty(appPkg)) return;

            Uri uri = Uri.parse(appPkg);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            if (!TextUtils.isEmpty(marketPkg)) intent.setPackage(marketPkg);

            // NEW_TASK starts the store app in its own task.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Forwards every result to the Facebook callback manager and both SDK singletons; request code
     * 99 also restarts the version check, which can go on to build the WebView.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        callbackManager.onActivityResult(requestCode, resultCode, data);

        AutoLoginConfig.getInstance().onActivityResult(requestCode, resultCode, data);
        SdkManager.getInstance().onActivityResult(requestCode, resultCode, data);

        if (requestCode == 99) {
            checkAppVersion();
        }
    }

    @Override
    public void onBackPressed() {
        JSONObject jsonMessage = new JSONObject();
        try {
            jsonMessage.put("time", (System.currentTimeMillis()) + "");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        SdkManager.getInstance().upLoadCustomEvent(this,"callonBackPressed",jsonMessage);
        AutoLoginConfig.getInstance().exit(this);
    }

    @Override
    protected void onDestroy() {
        // webView is null when initWebView never ran, as when an update is pending or the reply
        // failed. When it is set, contentLayout is set too, because it is assigned first, and the
        // view is detached from the layout before it is destroyed.
        if (webView != null) {
            webView.removeAllViews();
            contentLayout.removeView(webView);
            webView.destroy();
        }

        super.onDestroy();
        Log.e("MainActivity", "------------onDestroy---------------");

        try {
            JSONObject jsonMessage = new JSONObject();
            jsonMessage.put("time",(System.currentTimeMillis())+"");
            SdkManager.getInstance().upLoadCustomEvent(this,"callOnDestroy",jsonMessage);
        }catch (JSONException ex){
            ex.printStackTrace();
        }
        // SDK teardown runs after super.onDestroy and the event upload.
        AutoLoginConfig.getInstance().onDestroy(this);
        SdkManager.getInstance().onDestroy();

        if (traceDestroy) {
            try {
                throw new Exception("---------------onDestroy---------------");
            } catch (Exception ex) {
            }
        }
    }

    /**
     * Each of the four lifecycle callbacks here logs and then forwards to the SDK after the
     * framework call.
     */
    @Override
    protected void onPause() {
        super.onPause();
        Log.e("MainActivity", "------------onPause---------------");
        AutoLoginConfig.getInstance().onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.e("MainActivity","------------onResume---------------");
        AutoLoginConfig.getInstance().onResume(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        Log.e("MainActivity","------------onStart---------------");
        AutoLoginConfig.getInstance().onStart(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        Log.e("MainActivity","------------onStop---------------");
        AutoLoginConfig.getInstance().onStop(this);
    }

    /**
     * Holds the activity through a WeakReference so that the static handler field does not keep a
     * finished activity alive; a message that arrives for a collected activity is dropped.
     */
    static class ActivityHandler extends Handler {
        WeakReference<MainActivity> activityRef;

        private ActivityHandler(MainActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            if (activityRef == null || activityRef.get() == null) {
                return;
            }

            MainActivity mainActivity = activityRef.get();
            switch (msg.what) {
                // Message 1 ends the splash: setting initDone stops the progress thread, and both
                // views are hidden.
                case 1:
                    initDone = true;
                    mainActivity.splashImage.setVisibility(View.GONE);
                    mainActivity.progressBar.setVisibility(View.GONE);
                    break;
                // Message 2 comes from the progress thread, with the bar position in arg1.
                case 2:
                    int speed = msg.arg1;
                    mainActivity.progressBar.setProgress(speed);
                    mainActivity.progressBar.setSecondaryProgress(0);
                    break;
                case 3:
                    SdkManager.getInstance().logout(mainActivity);
                    break;
            }
        }
    }

    /**
     * Re-hides the system bars each time the window regains focus, for example after a dialog
     * closes.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        if (hasFocus) {
            hideSystemBars();
        }
    }
}
