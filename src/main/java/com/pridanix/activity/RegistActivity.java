/*
 * Lets a new player register with an account name and password, then hands the registration to an
 * AnonymousLogin instance as if it were a login. The views found by resource name in initViews are
 * the ones setListeners wires up, so they must be resolved before the listeners are attached.
 * Tapping the register button runs regist, which checks the input locally and stops at the first
 * failure. Back and close both reopen LoginActivity and finish this screen.
 */
package com.pridanix.activity;

import android.content.Intent;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.pridanix.util.DeviceUtils;
import com.pridanix.util.ResourceUtil;
import com.pridanix.util.ToastUtil;

import app.login.AnonymousLogin;
import sdk.session.SdkManager;

import java.util.HashMap;

public class RegistActivity extends BaseActivity {

    private ImageView accountDeleteButton;

    private ImageView eyeButton;

    private EditText accountEdit;

    private EditText pwdEdit;

    private Button registButton;

    private TextView protocolText;

    private String account;

    private String password;

    /**
     * Whether the password field now shows plain text. It starts hidden and is flipped only by the
     * eye button.
     */
    private boolean passwordVisible =false;


    @Override
    protected void initViews() {
        // Ids are looked up by name through ResourceUtil, so each name here must match an id in
        // the layout set in initLayout.
        accountDeleteButton=findViewById(ResourceUtil.getId(RegistActivity.this,"account_delete"));
        eyeButton=findViewById(ResourceUtil.getId(RegistActivity.this,"regist_see"));
        accountEdit=findViewById(ResourceUtil.getId(RegistActivity.this,"regist_account_edit"));
        pwdEdit=findViewById(ResourceUtil.getId(RegistActivity.this,"regist_pwd_edit"));
        registButton=findViewById(ResourceUtil.getId(RegistActivity.this,"regist_btn"));
        protocolText=findViewById(ResourceUtil.getId(RegistActivity.this,"protocal"));
    }

    @Override
    protected void initLayout() {
        setContentView("whale_regist_layout");
        // titleView is not declared here; the title text is also resolved by name.
        titleView.setText(getString(ResourceUtil.getStringId(RegistActivity.this,"whale_regist")));
    }

    @Override
    protected void loadData() {

    }

    @Override
    protected void setListeners() {
        accountDeleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                accountEdit.setText("");
            }
        });

        eyeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Flips the flag and swaps both the icon and the input type. TYPE_CLASS_TEXT alone
                // shows the characters, and adding TYPE_TEXT_VARIATION_PASSWORD masks them again.
                if(!passwordVisible){
                    passwordVisible=true;
                    eyeButton.setImageResource(ResourceUtil.getDrawableId(RegistActivity.this,"qg_eye_open"));
                    pwdEdit.setInputType(InputType.TYPE_CLASS_TEXT);
                }else{
                    passwordVisible=false;
                    eyeButton.setImageResource(ResourceUtil.getDrawableId(RegistActivity.this,"qg_eye_close"));
                    pwdEdit.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
                }
            }
        });

        registButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                regist();
            }
        });


        protocolText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent=new Intent(RegistActivity.this,ProtocalActivity.class);
                startActivity(intent);
            }
        });

        // Back and close do the same thing: they open LoginActivity rather than just popping this
        // screen, then finish it.
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent=new Intent(RegistActivity.this,LoginActivity.class);
                startActivity(intent);
                finish();
            }
        });

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent=new Intent(RegistActivity.this,LoginActivity.class);
                startActivity(intent);
                finish();
            }
        });
    }

    /**
     * Copies both fields into the account and password fields before checking them.
     */
    private void regist(){
        account=accountEdit.getText().toString();
        password=pwdEdit.getText().toString();

        // Checks run in this order: empty account, empty password, account format, password
        // format. The first one that fails shows a toast and returns before any request is built.
        if(account==null||account.equals("")){
            ToastUtil.showToast(RegistActivity.this,"账号不能为空");
            return;
        }

        if(password==null||password.equals("")){
            ToastUtil.showToast(RegistActivity.this,"密码不能为空");
            return;
        }

        if(!DeviceUtils.isUserNameCorrect(account)){
            ToastUtil.showToast(RegistActivity.this,"账号格式不对");
            return;
        }

        if(!DeviceUtils.isPwdCorrect(password)){
            ToastUtil.showToast(RegistActivity.this,"密码格式不对");
            return;
        }

        // The map carries the account as open_id and the password twice, once through getMD5 and
        // once as typed. regist is set to 1, which is what marks this call as a registration for
        // AnonymousLogin.
        AnonymousLogin login=new AnonymousLogin();
        HashMap<String,Object> hashMap=new HashMap<>();
        hashMap.put("open_id",account);
        hashMap.put("password", DeviceUtils.getMD5(password));
        hashMap.put("passwordsee",password);
        hashMap.put("source","DEFAULT");
        hashMap.put("regist",1);
        // The same AnonymousLogin is set on SdkManager before callLogin runs, so the manager holds
        // the instance that carries out this request.
        SdkManager.getInstance().setLoginManager(login);
        login.callLogin(RegistActivity.this,hashMap);
    }
}
