/*
 * Turns the current session's account into a named account. It reads a username and a password
 * typed twice, checks them, then sends a signed GET to the rename endpoint. When the server
 * answers with code 0, the returned identity replaces the values in SdkState. It also writes a new
 * row to the local account_table and deletes the row keyed by accountId. accountId is captured in
 * loadData, before any request, so it still holds the id the session had when the screen opened.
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
import sdk.session.SdkManager;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class SetUsernameActivity extends BaseActivity {

    private EditText accountEdit;

    private EditText pwdEdit;

    private EditText pwdSureEdit;

    private ImageView accountDeleteButton;

    private ImageView pwdEyeButton;

    private ImageView pwdSureEyeButton;

    private Button commitButton;

    private String account;

    private String password;

    private String rePassword;

    /**
     * Visibility flags for the two password fields. They are kept apart so each eye button toggles
     * only its own field.
     */
    private boolean pwdVisible=false;

    private boolean pwdSureVisible=false;

    /**
     * Id of the account at the moment the screen opened. deleteAccount uses it after a successful
     * rename to remove the old local row.
     */
    private String accountId;


    @Override
    protected void initViews() {
        accountEdit=findViewById(ResourceUtil.getId(SetUsernameActivity.this,"set_account_edit"));
        pwdEdit=findViewById(ResourceUtil.getId(SetUsernameActivity.this,"set_pwd_edit"));
        pwdSureEdit=findViewById(ResourceUtil.getId(SetUsernameActivity.this,"set_pwd_edit_sure"));
        accountDeleteButton=findViewById(ResourceUtil.getId(SetUsernameActivity.this,"set_account_delete"));
        pwdEyeButton=findViewById(ResourceUtil.getId(SetUsernameActivity.this,"set_pwd_see"));
        pwdSureEyeButton=findViewById(ResourceUtil.getId(SetUsernameActivity.this,"set_see_sure"));
        commitButton=findViewById(ResourceUtil.getId(SetUsernameActivity.this,"set_commit"));
    }

    @Override
    protected void initLayout() {
        setContentView("whale_set_username_layout");
        titleView.setText(getString(ResourceUtil.getStringId(SetUsernameActivity.this,"setusername")));
    }

    @Override
    protected void loadData() {
        accountId = SdkState.getId();
    }

    @Override
    protected void setListeners() {
        // Back reopens UserCenterActivity, while close only finishes this screen.
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent=new Intent(SetUsernameActivity.this,UserCenterActivity.class);
                startActivity(intent);
                finish();
            }
        });

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        commitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                commitUsername();
            }
        });


        accountDeleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                accountEdit.setText("");
            }
        });

        pwdEyeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(!pwdVisible){
                    pwdVisible=true;
                    pwdEyeButton.setImageResource(ResourceUtil.getDrawableId(SetUsernameActivity.this,"qg_eye_open"));
                    pwdEdit.setInputType(InputType.TYPE_CLASS_TEXT);
                }else{
                    pwdVisible=false;
                    pwdEyeButton.setImageResource(ResourceUtil.getDrawableId(SetUsernameActivity.this,"qg_eye_close"));
                    pwdEdit.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
                }
            }
        });

        pwdSureEyeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(!pwdSureVisible){
                    pwdSureVisible=true;
                    pwdSureEyeButton.setImageResource(ResourceUtil.getDrawableId(SetUsernameActivity.this,"qg_eye_open"));
                    pwdSureEdit.setInputType(InputType.TYPE_CLASS_TEXT);
                }else{
                    pwdSureVisible=false;
                    pwdSureEyeButton.setImageResource(ResourceUtil.getDrawableId(SetUsernameActivity.this,"qg_eye_close"));
                    pwdSureEdit.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
                }
            }
        });
    }

    /**
     * Reads all three fields into the instance fields. saveAccount later reads the password field
     * from here instead of taking it as a parameter.
     */
    private void commitUsername(){
        account=accountEdit.getText().toString();
        password=pwdEdit.getText().toString();
        rePassword=pwdSureEdit.getText().toString();


        // Checks run in this order: empty username, empty password, empty confirmation, mismatch,
        // then format. The first failure shows a toast and returns.
        if(account==null||account.equals("")){
            ToastUtil.showToast(SetUsernameActivity.this,"请输入用户名");
            return;
        }

        if(password==null||password.equals("")){
            ToastUtil.showToast(SetUsernameActivity.this,"请输入密码");
            return;
        }

        if(rePassword==null||rePassword.equals("")){
            ToastUtil.showToast(SetUsernameActivity.this,"请再次输入密码");
            return;
        }

        // The match is checked on the raw text, before the format checks. So two different
        // passwords are reported as a mismatch even if both are also badly formed.
        if(!rePassword.equals(password)){
            ToastUtil.showToast(SetUsernameActivity.this,"两次输入密码不一致");
            return;
        }

        if(!DeviceUtils.isUserNameCorrect(account)){
            ToastUtil.showToast(SetUsernameActivity.this,"账号格式不对");
            return;
        }

        if(!DeviceUtils.isPwdCorrect(password)){
            ToastUtil.showToast(SetUsernameActivity.this,"密码格式不对");
            return;
        }

        HashMap<String, Object> paramsMap = new HashMap<>();
        String product_code = SdkState.getProductCode();
        String equipmentname= DeviceUtils.getDeviceModel();
        // Device model and OS version are Base64-encoded through DeviceUtils before they go into
        // the map.
        equipmentname=DeviceUtils.getBase64(equipmentname);
        String equipmentos = DeviceUtils.getDeviceVersion();
        equipmentos=DeviceUtils.getBase64(equipmentos);

        paramsMap.put("product_code",product_code);
        long time = System.currentTimeMillis();
        paramsMap.put("time",time);
        paramsMap.put("uniqueid",DeviceUtils.getImei(SetUsernameActivity.this));
        paramsMap.put("mac", DeviceUtils.getMac());
        // idfa is always sent as an empty string from this screen.
        paramsMap.put("idfa","");
        paramsMap.put("open_id",account);
        // Both passwords are hashed with getMD5. After the check above they are equal, so the two
        // hashes are the same.
        paramsMap.put("password", DeviceUtils.getMD5(password));
        paramsMap.put("re_password",DeviceUtils.getMD5(rePassword));
        paramsMap.put("source","DEFAULT");
        paramsMap.put("token",SdkState.getToken());
        paramsMap.put("os","android");
        paramsMap.put("equipmentname",equipmentname);
        paramsMap.put("equipmentos",equipmentos);
        paramsMap.put("version","1.3.7");
        paramsMap.put("package_code",DeviceUtils.getChannel(SetUsernameActivity.this));
        paramsMap.put("uuid",DeviceUtils.getUuid(SetUsernameActivity.this));
        paramsMap.put("imei",DeviceUtils.getImei(SetUsernameActivity.this));
        paramsMap.put("androidid",DeviceUtils.getAndroidid(SetUsernameActivity.this));
        paramsMap.put("gps_adid",DeviceUtils.getGoogleAdId());
        // The sign is computed over the map before sign itself is added. Any parameter put in
        // after this line would not be covered by it.
        String sign = DeviceUtils.getSign(paramsMap);
        paramsMap.put("sign",sign);

        String url = "https://login.sdkserver.example/rename.php";
        HttpUtil.sendGetRequest(url, paramsMap, new ResponseHandler(
                SetUsernameActivity.this) {

            @Override
            public void callbackSuccess(JSONObject result) {
                Log.e("TAG", "loginsuccess-----------");
                try {
                    // code 0 means success. Any other code shows the server's msg as a toast and
                    // leaves the screen open.
                    int code = result.getInt("code");
                    //code: 0 成功
                    String msg = result.getString("msg");
                    if(code == 0){
                        JSONObject data = result.getJSONObject("data");
                        String uid = data.getString("uid");
                        String token = data.getString("token");
                        String nickname = data.getString("nickname");
                        String open_id = data.getString("open_id");
                        String source = data.getString("source");
                        // The local key joins open_id and source. For example, open_id "player1"
                        // with source "DEFAULT" gives "player1DEFAULT".
                        String id = open_id+source;
                        int  isGuest= data.getInt("is_guest");
                        String username;
                        // Guests are shown by nickname and named accounts by open_id. This same
                        // value becomes the SdkState user name and the stored username.
                        if(isGuest==1){
                            username = nickname;
                        }else{
                            username = open_id;
                        }

                        String time = "" + System.currentTimeMillis();

                        // SdkState is updated before the local table, so screens opened later read
                        // the new identity.
                        SdkState.setIsGuest(isGuest);
                        SdkState.setOpenid(open_id);
                        SdkState.setUserName(username);
                        SdkState.setToken(token);
                        SdkState.setId(id);

                        // Saves the new row first, then deletes the row keyed by accountId. If the
                        // new id equals accountId, the delete removes the row that was just
                        // written.
                        saveAccount(id,uid,
                                username,token,nickname,open_id,""+isGuest,time);
                        deleteAccount();
                        ToastUtil.showToast(SetUsernameActivity.this,"绑定成功");
                        finish();
                    }else{
                        ToastUtil.showToast(SetUsernameActivity.this,msg);
                    }
                } catch (JSONException e) {
                    // A missing or mistyped key in the reply only prints a stack trace. No toast
                    // is shown, and the screen stays open.
                    e.printStackTrace();
                }

            }

            // Network or handler errors are ignored here, so the user gets no message.
            @Override
            public void callbackError(String error) {

            }
        });

    }

    //保存账号
    private void saveAccount(String id,String uid,String username,
                             String token,String nickname,String openId,String isGuest,String time){
        // Opens its own helper on the SdkManager activity and closes the database once either
        // branch is done.
        AccountDbHelper db = new AccountDbHelper(SdkManager.getInstance().getActivity());
        SQLiteDatabase sqLiteDatabase = db.getReadableDatabase();
        String sql="insert into account_table(id,uid,username,token,nickname,isguest,time,password,openid) values(?,?,?,?,?,?,?,?,?)";
        Log.e("Login","excuteSql:"+sql);
        try{
            // The password stored is getMD5 of the field set in commitUsername.
            sqLiteDatabase.execSQL(sql,new Object[]{id,uid,username,token,nickname,isGuest,time,DeviceUtils.getMD5(password),openId});
            Log.e("Login","excuteSql:"+"success");
        }catch (Exception e){
            // Any exception from the insert falls back to updating time, token and password on the
            // row with this id. The other columns keep their old values.
            Log.e("Login","excuteSql:"+"fail");
            String updataSql = "update account_table set time = ?,token=?,password=? where id = ?";
            sqLiteDatabase.execSQL(updataSql,new Object[]{time,token,DeviceUtils.getMD5(password),id});
        }
        sqLiteDatabase.close();
    }

    //删除账号
    private void deleteAccount() {
        // Removes the row whose id matches accountId. If accountId is null, the bound comparison
        // matches no row, so nothing is deleted.
        AccountDbHelper db = new AccountDbHelper(SdkManager.getInstance().getActivity());
        SQLiteDatabase sqLiteDatabase = db.getReadableDatabase();
        String deleteSql = "delete from account_table where id=?";
        sqLiteDatabase.execSQL(deleteSql,new Object[]{accountId});
        sqLiteDatabase.close();
    }

}
