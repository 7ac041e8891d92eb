/*
 * Logs in or binds an account with Google Sign-In. callLogin reads the client id from the app's
 * manifest meta-data, builds a client asking for an ID token and email, and launches the sign-in
 * screen with request code 100. The host must pass onActivityResult through; the returned ID token
 * then goes to loginLogic with login type 3, either to the Google login endpoint or, in bind mode,
 * to the anonymous bind endpoint. Logout signs out of Google, then clears the saved session.
 */
package app.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import sdk.session.AutoLoginConfig;
import sdk.session.CallbackHub;
import sdk.session.SdkManager;

import java.util.HashMap;

public class GoogleLogin extends LoginHandler {
    /**
     * Request code matched in onActivityResult; results with any other code are ignored.
     */
    private static final int RC_SIGN_IN = 100;
    private GoogleSignInClient signInClient;
    private String clientId;

    @Override
    public void callLogin(Activity activity, HashMap<String, Object> params) {
        this.activity = activity;
        if (bindMode){
            openId = (String) params.get("open_id");
        }
        try {
            ApplicationInfo info = activity.getPackageManager().getApplicationInfo(activity.getPackageName(), PackageManager.GET_META_DATA);
            // metaData is the manifest's meta-data bundle; a missing key leaves clientId null.
            clientId = info.metaData.getString("google_service_clientId");
        } catch (PackageManager.NameNotFoundException e) {
            // On failure clientId keeps its previous value and sign-in still starts.
            e.printStackTrace();
        }

        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN).
                requestIdToken(clientId).
                requestEmail().
                build();
        // The client is bound to the activity held by AutoLoginConfig, while the sign-in intent
        // starts from the passed activity.
        signInClient = GoogleSignIn.getClient(AutoLoginConfig.getInstance().getActivity(), gso);

        startSignIn(activity);
    }

    @Override
    public void logOut() {
        // Builds a fresh client with the same options; clientId is the one read by the last
        // callLogin.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN).
                requestIdToken(clientId).
                requestEmail().
                build();
        GoogleSignInClient googleSignInClient = GoogleSignIn.getClient(AutoLoginConfig.getInstance().getActivity(), gso);
        googleSignInClient.signOut()
                .addOnCompleteListener(AutoLoginConfig.getInstance().getActivity(), new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(Task<Void> task) {
                        // Runs on completion whether or not signOut succeeded, so local state is
                        // cleared either way.
                        CallbackHub.getInstance().getLogoutNotifier().onSuccess();
                        AutoLoginConfig.getInstance().setCanAutoLogin(false);
                        SdkManager.getInstance().setHasLogined(false);
                        SharedPreferences.Editor editor = activity.getSharedPreferences("data", Context.MODE_PRIVATE).edit();
                        editor.putString("token","");
                        editor.putInt("login",0);
                        editor.commit();
                    }
                });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == RC_SIGN_IN) {
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            handleSignInTask(task);
        }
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

    /**
     * 发起登陆请求
     *
     * @param activity
     */
    private void startSignIn(Activity activity) {
        Intent signInIntent = signInClient.getSignInIntent();
        activity.startActivityForResult(signInIntent, RC_SIGN_IN);
    }

    /**
     * 处理登陆的状态
     *
     * @param task
     */
    private void handleSignInTask(Task<GoogleSignInAccount> task) {
        try {
            // getResult throws ApiException when sign-in failed or was cancelled; that case is
            // only logged and no notifier fires.
            GoogleSignInAccount account = task.getResult(ApiException.class);
            handleAccount(account);
        } catch (ApiException e) {
            Log.w("Utils", "signInResult:failed code=" + e.getStatusCode());
        }

    }

    private void handleAccount(GoogleSignInAccount account) {
        String token = account.getIdToken();
        Log.e("FB", "google login success");

        HashMap<String, Object> params = new HashMap<>();
        params.put("id_token", token);
        params.put("lang", "zh-cn");
        String url;
        // Bind mode adds the target source and the guest's open_id and posts to the bind endpoint;
        // login posts to the Google endpoint, whose query carries its own lang.
        if (bindMode){
            params.put("dst_source","GOOGLE");
            params.put("open_id", openId);
            url = "https://sdk-server.example/v2/anonymous/bind";
        }else {
            url = "https://sdk-server.example/v2/google/login?lang=en-US";
        }
        loginLogic(url, params, 3);
    }
}
