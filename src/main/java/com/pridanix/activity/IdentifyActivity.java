/*
 * Real-name registration page. The user enters a name and an ID number, which are sent to a
 * profile endpoint together with device details and the session token; the whole parameter map is
 * signed. On code 0 the identity is stored in SdkState, the need-identify flag is cleared, and the
 * page returns result code 2 to its caller. Any other code shows the server's message. The "from"
 * extra decides whether the back arrow is shown; when it is, the arrow leads to
 * UserCenterActivity.
 */
package com.pridanix.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.pridanix.bean.SdkState;
import com.pridanix.util.DeviceUtils;
import com.pridanix.util.HttpUtil;
import com.pridanix.util.ResourceUtil;
import com.pridanix.util.ResponseHandler;
import com.pridanix.util.ToastUtil;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class IdentifyActivity extends BaseActivity {

    private EditText nameEdit;
    private EditText idNumberEdit;
    private Button commitButton;
    private TextView tipView;
    /**
     * Caller tag taken from the intent extras. It is an empty string when the key is absent.
     */
    String from;

    @Override
    protected void initViews() {
        nameEdit = findViewById(ResourceUtil.getId(this, "identify_realname_edit"));
        idNumberEdit = findViewById(ResourceUtil.getId(this, "identify_no_edit"));
        commitButton = findViewById(ResourceUtil.getId(this, "commit_btn"));
        tipView = findViewById(ResourceUtil.getId(this, "tv_id"));
    }

    @Override
    protected void initLayout() {
        setContentView("whale_identify_layout");
        titleView.setText(getString(ResourceUtil.getStringId(this, "identifytitle")));
        // from must already be set when this runs, which is why onCreate assigns it before calling
        // super.onCreate.
        if (from.equals("login")||from.equals("pay")){
            backButton.setVisibility(View.GONE);
        }
    }

    @Override
    protected void loadData() {

        // Html.fromHtml renders the font tags, so the two regulation titles appear in red.
        tipView.setText(Html.fromHtml("您好，根据文化部<font color='#ff0000'>《互联网文化管理暂行规定》</font>和<font color='#ff0000'>《网络游戏管理暂行办法》</font>对于移动网络市场的相关规定及要求，游戏用户需要登记如下个人信息："));
    }

    @Override
    protected void setListeners() {
        commitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                commitIdentity();
            }
        });

        // This listener is set even when the arrow is hidden, so in practice it only fires for
        // callers other than login or pay.
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(IdentifyActivity.this,UserCenterActivity.class);
                startActivity(intent);
                IdentifyActivity.this.finish();

            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The page expects to be started with an extras bundle, since getString is called on the
        // result directly.
        Bundle bundle = getIntent().getExtras();
        from = bundle.getString("from","");
        // super.onCreate triggers BaseActivity's initPage, so from has to be assigned before this
        // line.
        super.onCreate(savedInstanceState);
    }

    private void commitIdentity() {
        String name = nameEdit.getText().toString();
        final String identity = idNumberEdit.getText().toString();
        // The name is checked before the ID number, so when both are empty only the name prompt
        // appears. Either failed check returns without sending any request.
        if (name==null||name.equals("")){
            ToastUtil.showToast(this,"请输入姓名");
            return;
        }
        if (identity==null||identity.equals("")){
            ToastUtil.showToast(this,"请输入身份证号码");
            return;
        }

        HashMap<String, Object> params = new HashMap<>();
        String productCode = SdkState.getProductCode();
        String modelBase64 = DeviceUtils.getBase64(DeviceUtils.getDeviceModel());
        String versionBase64 = DeviceUtils.getBase64(DeviceUtils.getDeviceVersion());

        params.put("product_code", productCode);
        // time is the current epoch milliseconds stored as a Long, so the map holds values of
        // mixed types.
        params.put("time", System.currentTimeMillis());
        params.put("uniqueid", DeviceUtils.getImei(this));
        params.put("mac", DeviceUtils.getMac());
        params.put("idfa", "");
        params.put("identity", identity);
        params.put("realname", name);
        params.put("token", SdkState.getToken());
        params.put("os", "android");
        params.put("equipmentname", modelBase64);
        params.put("equipmentos", versionBase64);
        params.put("version", "1.3.7");
        params.put("uuid", DeviceUtils.getUuid(this));
        params.put("imei", DeviceUtils.getImei(this));
        params.put("gps_adid", DeviceUtils.getGoogleAdId());
        params.put("androidid", DeviceUtils.getAndroidid(this));
        // sign is added last. getSign is handed the map as it stands at this point, so any field
        // added after this line would not be part of its input.
        params.put("sign", DeviceUtils.getSign(params));



        HttpUtil.sendGetRequest("https://sdk.host.example/userProfile.php", params, new ResponseHandler(this) {
            @Override
            public void callbackSuccess(JSONObject result) {
                try {
                    int code = result.getInt("code");
                    String msg = result.getString("msg");
                    // Only code 0 counts as success. msg is read before the branch, so a response
                    // without msg throws JSONException even when code is 0, and the success steps
                    // are then skipped.
                    if (code == 0) {
                        SdkState.setIdentity(identity);
                        SdkState.setNeedIdentify(0);
                        ToastUtil.showToast(IdentifyActivity.this, "认证成功");
                        Intent intent =new Intent();
                        // On success the caller's onActivityResult receives result code 2 with an
                        // empty intent.
                        setResult(2,intent);
                        finish();

                    }else {
                        ToastUtil.showToast(IdentifyActivity.this,msg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            // The empty body means a failed request leaves the form as it was, with no message to
            // the user.
            @Override
            public void callbackError(String error) {

            }
        });
    }
}
