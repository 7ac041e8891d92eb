/*
 * Logs in or binds an account through the Facebook SDK. callLogin registers a result callback on a
 * fresh CallbackManager and opens the read-permission dialog; the host must forward
 * onActivityResult so the result reaches that callback. A granted token goes to the Facebook login
 * endpoint, or in bind mode to the anonymous bind endpoint with the guest's open_id, both through
 * loginLogic with login type 1. An authorization error with a live token logs out and sets
 * needsReauth, and the token tracker then reopens the dialog once the token clears.
 */
package app.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import com.facebook.AccessToken;
import com.facebook.AccessTokenTracker;
import com.facebook.CallbackManager;
import com.facebook.FacebookAuthorizationException;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.Profile;
import com.facebook.ProfileTracker;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import sdk.session.AutoLoginConfig;
import sdk.session.CallbackHub;
import sdk.session.SdkManager;

import java.util.Arrays;
import java.util.HashMap;

public class FacebookLogin extends LoginHandler {
    private String token;
    private String userId;
    private ProfileTracker profileTracker;
    private AccessTokenTracker accessTokenTracker;
    /**
     * Set when an authorization error forces a logout; the token tracker reads it to request
     * permissions again once, then clears it.
     */
    private boolean needsReauth = false;
    CallbackManager callbackManager;
    private AccessToken accessToken;

    @Override
    public void callLogin(Activity activity, HashMap<String, Object> params) {
        this.activity = activity;
        if (bindMode){
            // In bind mode the guest's open_id comes from params and is sent later by
            // bindFacebook; params is otherwise not read.
            openId = (String) params.get("open_id");
        }
        // A new manager per call; onActivityResult uses the latest one, so callLogin must run
        // before any result is forwarded.
        callbackManager = CallbackManager.Factory.create();
        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                //登陆成功的状态，进行拿取token的操作
                accessToken = loginResult.getAccessToken();
                if (bindMode){
                    bindFacebook(accessToken);
                }else {
                    loginWithFacebook(accessToken);
                }
            }

            // A cancelled dialog reports nothing to the notifiers.
            @Override
            public void onCancel() {
            }

            @Override
            public void onError(FacebookException exception) {
                //登录失败,进行一些操作
                if (exception instanceof FacebookAuthorizationException) {
                    // Only when a token is still current: logging out clears it, which the tracker
                    // below observes.
                    if (AccessToken.getCurrentAccessToken() != null) {
                        needsReauth = true;
                        LoginManager.getInstance().logOut();
                    }
                }
            }
        });
        profileTracker = new ProfileTracker() {
            @Override
            protected void onCurrentProfileChanged(Profile oldProfile, Profile currentProfile) {
                //Profile变化时的回调方法
            }
        };
        accessTokenTracker = new AccessTokenTracker() {
            @Override
            protected void onCurrentAccessTokenChanged(AccessToken oldAccessToken, AccessToken currentAccessToken) {
                //AccessToken变化时的回调方法
                if (needsReauth && currentAccessToken == null) {
                    needsReauth = false;
                    LoginManager.getInstance().logInWithReadPermissions(activity, Arrays.asList("public_profile", "email"));
                }
            }
        };
        LoginManager.getInstance().logInWithReadPermissions(activity, Arrays.asList("public_profile", "email"));
    }

    @Override
    public void logOut() {
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        // Without a current token nothing happens: listeners are not notified and saved state is
        // kept.
        if (accessToken != null) {
            LoginManager.getInstance().logOut();
            CallbackHub.getInstance().getLogoutNotifier().onSuccess();
            AutoLoginConfig.getInstance().setCanAutoLogin(false);
            SdkManager.getInstance().setHasLogined(false);
            SharedPreferences.Editor editor = activity.getSharedPreferences("data", Context.MODE_PRIVATE).edit();
            editor.putString("token","");
            editor.putInt("login",0);
            editor.commit();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onPause() {

    }

    @Override
    public void onStop() {

    }

    @Override
    public void onDestroy() {
        // Null checks cover onDestroy arriving before callLogin created the trackers.
        if (accessTokenTracker != null) {
            accessTokenTracker.stopTracking();
        }
        if (profileTracker != null) {
            profileTracker.stopTracking();
        }
    }

    private void loginWithFacebook(AccessToken accessToken) {
        token = accessToken.getToken();
        userId = accessToken.getUserId();
        Log.e("FB", "facebook login success :uid=" + userId);
        HashMap<String, Object> params = new HashMap<>();
        params.put("open_id", userId);
        params.put("access_token", token);
        // loginLogic overwrites lang with the same value.
        params.put("lang", "zh-cn");
        loginLogic("https://sdk-server.example/v2/facebook/login", params, 1);
    }

    private void bindFacebook(AccessToken accessToken) {
        HashMap<String, Object> params = new HashMap<>();
        token = accessToken.getToken();
        params.put("dst_source", "FACEBOOK");
        params.put("access_token", token);
        // openId comes from callLogin's params; the bind sends only the access token, not the
        // Facebook user id.
        params.put("open_id", openId);
        params.put("lang", "zh-cn");
        loginLogic("https://sdk-server.example/v2/anonymous/bind", params, 1);
    }
}
