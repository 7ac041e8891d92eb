/*
 * Login screen offering Facebook, Google and guest sign-in, plus links to a support FAQ and to
 * registration. Each login button first uploads a timestamped custom event through SdkManager. It
 * then creates a LoginHandler, registers it with SdkManager and calls callLogin with the shared
 * loginParams map. The guest path goes through a confirmation dialog, which adds the stored
 * open_id before starting. loginManager keeps the most recent handler so that onActivityResult can
 * forward provider results to it.
 */
package com.pridanix.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.custom.CustomEntry;
import com.pridanix.bean.SdkState;
import com.pridanix.util.DeviceUtils;
import com.pridanix.util.ResourceUtil;

import app.login.AnonymousLogin;
import app.login.FacebookLogin;
import app.login.GoogleLogin;
import app.login.LoginHandler;
import sdk.session.SdkManager;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 游戏登录页面
 *
 */
public class LoginActivity extends BaseActivity{

    private ImageView facebookLoginView;
    private ImageView guestLoginView;
    private ImageView googleLoginView;
    private TextView contactView;
    private TextView registView;
    /**
     * This looks up the same "title" id that BaseActivity already binds to titleView, so both
     * fields refer to one view.
     */
    private TextView titleView2;
    /**
     * Created once and never cleared. An open_id put in by the guest dialog therefore stays in the
     * map for a later Facebook or Google attempt on the same page.
     */
    private HashMap<String,Object> loginParams;
    private SharedPreferences preferences;
    /**
     * Replaced on each login click. It is null until the first click.
     */
    private LoginHandler loginManager;
    private String language;

    @Override
    protected void initViews() {
        facebookLoginView = findViewById(ResourceUtil.getId(this,"fb_login"));
        guestLoginView = findViewById(ResourceUtil.getId(this,"guest_login"));
        googleLoginView = findViewById(ResourceUtil.getId(this,"google_login"));
        contactView = findViewById(ResourceUtil.getId(this,"contact"));
        registView = findViewById(ResourceUtil.getId(this,"regist"));
        titleView2 = findViewById(ResourceUtil.getId(this,"title"));
    }

    @Override
    protected void initLayout() {
        setContentView("whale_login_layout");
        // Both objects are created here because initLayout runs first in BaseActivity's sequence,
        // and the click handlers registered later read them.
        loginParams = new HashMap<>();
        preferences = this.getSharedPreferences("data", Context.MODE_PRIVATE);

        JSONObject obj = new JSONObject();
        try{
            // The event payload carries the current time as a string of epoch milliseconds.
            obj.put("time",""+System.currentTimeMillis());
        }catch (JSONException e){
            e.printStackTrace();
        }

        SdkManager.getInstance().upLoadCustomEvent(this,"showLoginView",obj);
    }

    @Override
    protected void loadData() {
        backButton.setVisibility(View.GONE);
        closeButton.setVisibility(View.GONE);
        language = SdkState.getLan();
        // Only the exact value "en-us" switches these texts to English; any other value keeps the
        // layout's defaults. equals is called on getLan's result, so it must not be null.
        if(language.equals("en-us")){
            contactView.setText("Contact us");
            titleView2.setText("Login");
        }

    }

    @Override
    protected void setListeners() {
        //facebook登录
        facebookLoginView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                JSONObject obj = new JSONObject();
                try{
                    obj.put("time",""+System.currentTimeMillis());
                }catch (JSONException e){
                    e.printStackTrace();
                }

                SdkManager.getInstance().upLoadCustomEvent(LoginActivity.this,"facebookBtnClick",obj);
                // The handler is registered with SdkManager before callLogin and also kept in
                // loginManager, so onActivityResult can reach it when the provider screen returns.
                loginManager = new FacebookLogin();
                SdkManager.getInstance().setLoginManager(loginManager);
                loginManager.callLogin(LoginActivity.this,loginParams);
            }
        });

        //游客登录
        guestLoginView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                JSONObject obj = new JSONObject();
                try{
                    obj.put("time",""+System.currentTimeMillis());
                }catch (JSONException e){
                    e.printStackTrace();
                }

                SdkManager.getInstance().upLoadCustomEvent(LoginActivity.this,"guestBtnClick",obj);
                // This click only reports the event and shows the confirmation dialog, styled with
                // whale_dialog. The dialog's confirm button starts the actual guest login.
                new GuestLoginDialog(LoginActivity.this,ResourceUtil.getStyleId(LoginActivity.this,"whale_dialog")).show();
            }
        });

        //Google登录
        googleLoginView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                JSONObject obj = new JSONObject();
                try{
                    obj.put("time",""+System.currentTimeMillis());
                }catch (JSONException e){
                    e.printStackTrace();
                }

                SdkManager.getInstance().upLoadCustomEvent(LoginActivity.this,"googleBtnClick",obj);
                loginManager = new GoogleLogin();
                SdkManager.getInstance().setLoginManager(loginManager);
                loginManager.callLogin(LoginActivity.this,loginParams);
            }
        });

        //工单
        contactView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the FAQ with the current session's user, role, game, server, VIP level and
                // role level from SdkState. The last two arguments are the literals "1" and "".
                CustomEntry.getInstance(LoginActivity.this).goToFAQ(
                        LoginActivity.this,
                        DeviceUtils.getKfid(LoginActivity.this),
                        SdkState.getUserName(),
                        SdkState.getRoleName(),
                        SdkState.getGame(),
                        SdkState.getServerId(),
                        SdkState.getVipLevel(),
                        SdkState.getRoleLevel(),
                        "1",
                        ""
                );
            }
        });

        //注册
        registView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The login page finishes itself when switching to registration, so it is not left
                // in the back stack.
                startActivity(new Intent(LoginActivity.this,RegistActivity.class));
                finish();
            }
        });
    }

    /**
     * The lifecycle overrides from here through onResume only delegate to the superclass.
     */
    @Override
    public void finish() {
        super.finish();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results are forwarded to whichever handler was created last. If no login button has been
        // pressed yet, loginManager is null and the result is not forwarded.
        if(loginManager!=null){
            loginManager.onActivityResult(requestCode,resultCode,data);
        }
    }

    /**
     * The empty body makes the back key do nothing on the login screen.
     */
    @Override
    public void onBackPressed() {
    }

    /**
     * 游客登录确认对话框
     *
     */
    public class GuestLoginDialog extends Dialog{

        private Activity activity;
        private TextView deleteAccountView;
        private TextView cancelView;
        private TextView sureView;

        /**
         * Builds the guest confirmation from the whale_delete_layout layout. The context is cast
         * to Activity, so it must be one. Touching outside does not close the dialog; only cancel
         * or confirm does.
         */
        public GuestLoginDialog(Context context, int theme) {
            super(context, theme);
            activity = (Activity)context;
            this.setContentView(ResourceUtil.getLayoutId(context,"whale_delete_layout"));
            this.setCanceledOnTouchOutside(false);
            cancelView = findViewById(ResourceUtil.getId(activity,"delete_cancel"));
            sureView = findViewById(ResourceUtil.getId(activity,"delete_sure"));
            deleteAccountView = findViewById(ResourceUtil.getId(activity,"delete_account"));

            // English strings replace the layout defaults only for "en-us".
            if(SdkState.getLan().equals("en-us")){

                deleteAccountView.setText(ResourceUtil.getStringId(activity,"whale_delete_account_en"));
                cancelView.setText(ResourceUtil.getStringId(activity,"whale_cancel_en"));
                sureView.setText(ResourceUtil.getStringId(activity,"guest_sure_en"));
            }

            cancelView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    GuestLoginDialog.this.dismiss();
                }
            });

            sureView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The open_id saved in the "data" preferences is added to loginParams, or an
                    // empty string when none has been stored. AnonymousLogin is then started with
                    // that map.
                    String openId = preferences.getString("open_id","");
                    loginParams.put("open_id",openId);
                    loginManager = new AnonymousLogin();
                    SdkManager.getInstance().setLoginManager(loginManager);
                    loginManager.callLogin(LoginActivity.this,loginParams);
                    // The dialog is dismissed only after callLogin has returned.
                    GuestLoginDialog.this.dismiss();
                }
            });

            this.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {

                }
            });
        }

        /**
         * This constructor sets no layout or listeners, so a dialog built with it has none of the
         * guest controls.
         */
        public GuestLoginDialog(Context context) {
            super(context);
        }

    }

}
