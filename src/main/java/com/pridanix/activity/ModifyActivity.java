/*
 * Password change page with old, new and confirm fields, each with an eye icon that toggles
 * between plain and masked text. commitModify validates the input locally and sends MD5 digests of
 * all three passwords to a change-password endpoint, along with device details and the session
 * token. On code 0 it replaces the session fields in SdkState with the returned uid, token and
 * open_id, and updates the matching local account row. Success returns result code 2 and finishes.
 * The back arrow instead opens UserCenterActivity and finishes this page.
 */
package com.pridanix.activity;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.pridanix.bean.SdkState;
import com.pridanix.util.DeviceUtils;
import com.pridanix.util.HttpUtil;
import com.pridanix.util.ResourceUtil;
import com.pridanix.util.ResponseHandler;
import com.pridanix.util.ToastUtil;

import app.database.AccountDbHelper;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ModifyActivity extends BaseActivity {
    private EditText oldPwdEdit;
    private EditText newPwdEdit;
    private EditText surePwdEdit;
    private ImageView oldPwdEye;
    private ImageView newPwdEye;
    private ImageView surePwdEye;
    private Button commitButton;
    /**
     * Each flag tracks its field's toggle state. false is the masked state, shown with the
     * closed-eye icon.
     */
    private boolean newPwdVisible = false;
    private boolean surePwdVisible = false;
    private boolean oldPwdVisible = false;

    @Override
    protected void initViews() {
        oldPwdEdit = findViewById(ResourceUtil.getId(this,"old_pwd_edit"));
        newPwdEdit = findViewById(ResourceUtil.getId(this,"new_pwd_edit"));
        surePwdEdit = findViewById(ResourceUtil.getId(this,"sure_pwd_edit"));
        newPwdEye = findViewById(ResourceUtil.getId(this,"new_pwd_see"));
        surePwdEye = findViewById(ResourceUtil.getId(this,"sure_pwd_see"));
        commitButton = findViewById(ResourceUtil.getId(this,"modify_commit"));
        oldPwdEye = findViewById(ResourceUtil.getId(this,"old_pwd_see"));

    }

    @Override
    protected void initLayout() {
        setContentView("whale_modify_layout");
        titleView.setText(getString(ResourceUtil.getStringId(this,"whale_modify_pwd")));
        // BaseActivity sets no listener on the back arrow, so setListeners supplies one here.
        closeButton.setVisibility(View.GONE);
    }

    @Override
    protected void loadData() {

    }

    @Override
    protected void setListeners() {

        Log.e("ModifyActivity","------------setListener");
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.e("ModifyActivity","------------back onClick");
                Intent intent=new Intent(ModifyActivity.this,UserCenterActivity.class);
                startActivity(intent);
                ModifyActivity.this.finish();
            }
        });
        commitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                commitModify();
            }
        });

        newPwdEye.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Plain TYPE_CLASS_TEXT shows the characters, and adding
                // TYPE_TEXT_VARIATION_PASSWORD masks them again. The old and confirm fields below
                // follow the same pattern.
                if (!newPwdVisible){
                    newPwdVisible = true;
                    newPwdEye.setImageResource(ResourceUtil.getDrawableId(ModifyActivity.this,"qg_eye_open"));
                    newPwdEdit.setInputType(InputType.TYPE_CLASS_TEXT);
                }else {
                    newPwdVisible = false;
                    newPwdEye.setImageResource(ResourceUtil.getDrawableId(ModifyActivity.this,"qg_eye_close"));
                    newPwdEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                }
            }
        });
        oldPwdEye.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!oldPwdVisible){
                    oldPwdVisible = true;
                    oldPwdEye.setImageResource(ResourceUtil.getDrawableId(ModifyActivity.this,"qg_eye_open"));
                    oldPwdEdit.setInputType(InputType.TYPE_CLASS_TEXT);
                }else {
                    oldPwdVisible = false;
                    oldPwdEye.setImageResource(ResourceUtil.getDrawableId(ModifyActivity.this,"qg_eye_close"));
                    oldPwdEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                }
            }
        });
        surePwdEye.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!surePwdVisible){
                    surePwdVisible = true;
                    surePwdEye.setImageResource(ResourceUtil.getDrawableId(ModifyActivity.this,"qg_eye_open"));
                    surePwdEdit.setInputType(InputType.TYPE_CLASS_TEXT);
                }else {
                    surePwdVisible = false;
                    surePwdEye.setImageResource(ResourceUtil.getDrawableId(ModifyActivity.this,"qg_eye_close"));
                    surePwdEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                }
            }
        });
    }
    private void commitModify(){
        final String oldPwd = oldPwdEdit.getText().toString();
        final String newPwd = newPwdEdit.getText().toString();
        final String surePwd = surePwdEdit.getText().toString();
        if (oldPwd==null||oldPwd.equals("")){
            ToastUtil.showToast(this,"请输入旧密码");
            return;
        }
        if (newPwd==null||newPwd.equals("")){
            ToastUtil.showToast(this,"请输入新密码");
            return;
        }
        if (surePwd==null||surePwd.equals("")){
            ToastUtil.showToast(this,"请输入确认密码");
            return;
        }
        // Empty fields are reported in the order old, new, confirm. Old equal to new is then
        // rejected before the format check, so entering "abc123" in both gets the same-password
        // message whether or not the format is valid.
        if (oldPwd.equals(newPwd)){
            ToastUtil.showToast(this,"新旧密码不能一致");
            return;
        }
        // Only the new password goes through DeviceUtils.isPwdCorrect.
        if (!(DeviceUtils.isPwdCorrect(newPwd))){
            ToastUtil.showToast(this,"新密码格式不对");
            return;
        }

        HashMap<String, Object> params = new HashMap<>();
        String productCode = SdkState.getProductCode();
        String modelBase64 = DeviceUtils.getBase64(DeviceUtils.getDeviceModel());
        String versionBase64 = DeviceUtils.getBase64(DeviceUtils.getDeviceVersion());


        params.put("product_code", productCode);
        params.put("time", System.currentTimeMillis());
        params.put("uniqueid", DeviceUtils.getImei(this));
        params.put("mac", DeviceUtils.getMac());
        params.put("idfa", "");
        // All three passwords are sent as DeviceUtils.getMD5 digests rather than as typed.
        params.put("password", DeviceUtils.getMD5(oldPwd));
        params.put("new_password", DeviceUtils.getMD5(newPwd));
        params.put("re_password", DeviceUtils.getMD5(surePwd));//确认密码
        params.put("token", SdkState.getToken());
        params.put("os", "android");
        params.put("equipmentname", modelBase64);
        params.put("equipmentos", versionBase64);
        params.put("version", "1.3.7");
        params.put("package_code", DeviceUtils.getChannel(this));
        params.put("uuid", DeviceUtils.getUuid(this));
        params.put("imei", DeviceUtils.getImei(this));
        params.put("androidid", DeviceUtils.getAndroidid(this));
        params.put("gps_adid", DeviceUtils.getGoogleAdId());
        // sign is added last, so getSign receives the map with every other field already in it.
        params.put("sign", DeviceUtils.getSign(params));


        HttpUtil.sendGetRequest("https://sdk.host.example/password/change.php", params, new ResponseHandler(this) {
            @Override
            public void callbackSuccess(JSONObject result) {
                Log.e("TAG", "loginsuccess-----------");

                try {
                    int code = result.getInt("code");
                    String msg = result.getString("msg");
                    if (code == 0) {
                        // data must contain uid, token, nickname, open_id and source. All of them
                        // are read before any state is changed, so a missing one throws
                        // JSONException and none of the updates below run.
                        JSONObject paramsObject = result.getJSONObject("data");
                        String uid = paramsObject.getString("uid");
                        String token = paramsObject.getString("token");
                        paramsObject.getString("nickname");
                        String openId = paramsObject.getString("open_id");
                        String source = paramsObject.getString("source");
                        // The local account id is open_id with source appended; for example,
                        // open_id "u42" and source "fb" give "u42fb". The same id goes into
                        // SdkState and is used to find the account row.
                        String id = openId + source;

                        SdkState.setOpenid(openId);
                        SdkState.setId(id);
                        SdkState.setSource(source);
                        // Epoch milliseconds as a string, written to the row's time column.
                        String timeAgain = System.currentTimeMillis() + "";
                        SdkState.setUid(uid);
                        SdkState.setUserName(openId);
                        SdkState.setToken(token);
                        // The stored password is the digest of the confirm field (surePwd).
                        updateAccountDb(id,DeviceUtils.getMD5(surePwd),token,timeAgain);
                        ToastUtil.showToast(ModifyActivity.this, "修改成功");
                        Intent intent =new Intent();
                        // The caller's onActivityResult receives result code 2 with an empty
                        // intent.
                        setResult(2,intent);
                        finish();
                    } else {
                        ToastUtil.showToast(ModifyActivity.this, msg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            // The empty body means a failed request leaves the form unchanged.
            @Override
            public void callbackError(String error) {

            }
        });
    }

    /**
     * Sets time, token and password on the row whose id matches. If no row has that id, nothing
     * changes.
     */
    private void updateAccountDb(String id, String pwd, String token, String time){
        AccountDbHelper dbHelper = new AccountDbHelper(this);
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        String excuteSql = "update account_table set time = ?,token=?,password=? where id = ?";
        db.execSQL(excuteSql, new Object[]{time, token, pwd, id});
        db.close();
    }



}
