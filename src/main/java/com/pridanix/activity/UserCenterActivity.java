/*
 * Shows the logged-in account from SdkState and sends the user on to set a username, change a
 * password, read the protocol or verify identity. The account button's label depends on the guest
 * flag read in loadData. The click handler reads SdkState again to choose between
 * SetUsernameActivity and ModifyActivity. Logout sends a signed GET to the token logout endpoint.
 * On code 0 it removes the floating views from the SDK's activity and closes this screen. It then
 * turns off auto login, marks SdkManager as logged out and fires the logout notifier.
 */
package com.pridanix.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pridanix.bean.SdkState;
import com.pridanix.util.DeviceUtils;
import com.pridanix.util.FloatView_util;
import com.pridanix.util.HttpUtil;
import com.pridanix.util.ResourceUtil;
import com.pridanix.util.ResponseHandler;
import com.pridanix.util.ToastUtil;

import sdk.session.AutoLoginConfig;
import sdk.session.CallbackHub;
import sdk.session.SdkManager;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class UserCenterActivity extends BaseActivity {

    private TextView accountText;

    private TextView accountSetButton;

    private TextView userProtocolText;

    private TextView identifyNotText;

    private TextView accountSetText;

    private TextView versionText;

    private Button exitLoginButton;

    /**
     * Guest flag copied from SdkState in loadData; it is used only to pick the button labels.
     */
    private int isGuest;

    private RelativeLayout identifyLayout;

    @Override
    protected void initViews() {
        accountText=findViewById(ResourceUtil.getId(UserCenterActivity.this,"account_text"));
        accountSetButton=findViewById(ResourceUtil.getId(UserCenterActivity.this,"account_set"));
        userProtocolText=findViewById(ResourceUtil.getId(UserCenterActivity.this,"user_protocal"));
        identifyNotText=findViewById(ResourceUtil.getId(UserCenterActivity.this,"identify_not"));
        exitLoginButton=findViewById(ResourceUtil.getId(UserCenterActivity.this,"exit_login"));
        accountSetText=findViewById(ResourceUtil.getId(UserCenterActivity.this,"account_set_text"));
        identifyLayout=findViewById(ResourceUtil.getId(UserCenterActivity.this,"identify_rl"));
        versionText=findViewById(ResourceUtil.getId(UserCenterActivity.this,"version"));
    }

    @Override
    protected void initLayout() {
        setContentView("whale_usercenter_layout");
        titleView.setText(getString(ResourceUtil.getStringId(UserCenterActivity.this,"usercenter")));
    }

    @Override
    protected void loadData() {
        accountText.setText(SdkState.getUserName());
        // The shown label matches the version parameter sent in the logout request.
        versionText.setText("V1.3.7");
        isGuest=SdkState.getIsGuest();
        // 1 gets the set-username labels, and any other value gets the modify labels. The click
        // handler treats only 0 as modify, so a value such as 2 shows modify but opens
        // SetUsernameActivity.
        if(isGuest==1){
            accountSetButton.setText(getString(ResourceUtil.getStringId(UserCenterActivity.this,"set")));
            accountSetText.setText(getString(ResourceUtil.getStringId(UserCenterActivity.this,"setusername")));
        }else{
            accountSetButton.setText(getString(ResourceUtil.getStringId(UserCenterActivity.this,"modify")));
            accountSetText.setText(getString(ResourceUtil.getStringId(UserCenterActivity.this,"modify_pwd")));
        }
        String identity=SdkState.getIdentity();
        // The verification row is only ever made visible here, never hidden. When an identity
        // exists, the layout's own default visibility decides.
        if(identity==null||identity.equals("")){
            identifyLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void setListeners() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        accountSetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //跳转到修改密码界面
                if(SdkState.getIsGuest()==0){
                    gotoModify();
                }else{
                    //跳转到设置账号界面
                    gotoSetUsername();
                }
            }
        });

        userProtocolText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent=new Intent(UserCenterActivity.this,ProtocalActivity.class);
                startActivity(intent);
            }
        });
        identifyNotText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent=new Intent(UserCenterActivity.this,IdentifyActivity.class);
                Bundle bundle=new Bundle();
                // IdentifyActivity receives from = "default", and this screen finishes behind it.
                bundle.putString("from","default");
                intent.putExtras(bundle);
                startActivity(intent);
                finish();
            }
        });

        exitLoginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //call logout endpoint
                HashMap<String, Object> paramsMap = new HashMap<>();
                String product_code = SdkState.getProductCode();
                String equipmentname= DeviceUtils.getDeviceModel();
                equipmentname=DeviceUtils.getBase64(equipmentname);
                String equipmentos = DeviceUtils.getDeviceVersion();
                equipmentos=DeviceUtils.getBase64(equipmentos);
                paramsMap.put("product_code",product_code);
                long time = System.currentTimeMillis();
                paramsMap.put("time",time);
                paramsMap.put("uniqueid",DeviceUtils.getImei(UserCenterActivity.this));
                paramsMap.put("mac", DeviceUtils.getMac());
                paramsMap.put("idfa","");
                paramsMap.put("token",SdkState.getToken());
                paramsMap.put("os","android");
                paramsMap.put("equipmentname",equipmentname);
                paramsMap.put("equipmentos",equipmentos);
                paramsMap.put("version","1.3.7");
                paramsMap.put("package_code",DeviceUtils.getChannel(UserCenterActivity.this));
                paramsMap.put("uuid",DeviceUtils.getUuid(UserCenterActivity.this));
                paramsMap.put("imei",DeviceUtils.getImei(UserCenterActivity.this));
                paramsMap.put("androidid",DeviceUtils.getAndroidid(UserCenterActivity.this));
                paramsMap.put("gps_adid",DeviceUtils.getGoogleAdId());
                // Signed before sign is added, as in the rename request.
                String sign = DeviceUtils.getSign(paramsMap);
                paramsMap.put("sign",sign);
                String url = "https://login.sdkserver.example/v2/token/logout";
                HttpUtil.sendGetRequest(url, paramsMap, new ResponseHandler(
                        UserCenterActivity.this) {
                    @Override
                    public void callbackSuccess(JSONObject result) {

                        try {
                            int code = result.getInt("code");
                            //code: 0 成功
                            String msg =result.getString("msg");
                            if(code == 0){
                                // Walks the decor view of SdkManager's activity, not this one, and
                                // destroys each FloatView_util child found there.
                                FrameLayout layout = (FrameLayout) SdkManager.getInstance().getActivity().getWindow().getDecorView();
                                for(int i=0;i<layout.getChildCount();i++){
                                    if(layout.getChildAt(i) instanceof FloatView_util){
                                        ((FloatView_util)layout.getChildAt(i)).destroy();
                                    }
                                }
                                // This screen is finished first. After that, auto login is
                                // disabled and the logged-in flag is cleared, and only then is the
                                // logout notifier told of success.
                                finish();
                                AutoLoginConfig.getInstance().setCanAutoLogin(false);
                                SdkManager.getInstance().setHasLogined(false);
                                CallbackHub.getInstance().getLogoutNotifier().onSuccess();
                            }else{
                                ToastUtil.showToast(UserCenterActivity.this,msg);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }

                    // Request errors are ignored, so the user stays logged in with no message.
                    @Override
                    public void callbackError(String error) {

                    }
                });
            }
        });

    }

    /**
     * Both navigation helpers finish the user center. The target screens' back buttons reopen it
     * instead of returning to it.
     */
    private void gotoSetUsername(){
        Intent intent=new Intent(UserCenterActivity.this,SetUsernameActivity.class);
        startActivity(intent);
        finish();
    }

    private void gotoModify(){
        Intent intent=new Intent(UserCenterActivity.this,ModifyActivity.class);
        startActivity(intent);
        finish();
    }
}
