/*
 * Guest login: posts the caller's params to the anonymous login endpoint with login type 2 through
 * LoginHandler.loginLogic, which stores the session and fires the notifiers. Logout makes no
 * server call; it notifies listeners, turns off auto-login, marks the SDK logged out and clears
 * the saved token and login type.
 */
package app.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import sdk.session.AutoLoginConfig;
import sdk.session.CallbackHub;
import sdk.session.SdkManager;

import java.util.HashMap;

public class AnonymousLogin extends LoginHandler {

    @Override
    public void callLogin(Activity activity, HashMap<String, Object> params) {
        this.activity = activity;
        loginLogic("https://sdk-server.example/v2/anonymous/login", params, 2);
    }

    @Override
    public void logOut() {
        CallbackHub.getInstance().getLogoutNotifier().onSuccess();
        AutoLoginConfig.getInstance().setCanAutoLogin(false);
        SdkManager.getInstance().setHasLogined(false);
        // activity is set only by callLogin, so logOut must follow a callLogin on this instance.
        SharedPreferences.Editor editor = activity.getSharedPreferences("data", Context.MODE_PRIVATE).edit();
        editor.putString("token","");
        editor.putInt("login",0);
        editor.commit();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    @Override
    public void onPause() {

    }

    @Override
    public void onStop() {

    }

    @Override
    public void onDestroy() {

    }
}
