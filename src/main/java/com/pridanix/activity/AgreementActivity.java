/*
 * Shows the service agreement in a WebView and keeps the user on this page until they accept it.
 * The system back key, the back arrow and the close icon are all disabled, so the agree button is
 * the only way out. Accepting sets agree = '1' on the local account row whose id equals
 * SdkState.getId() and then finishes the page. Rejecting only shows a hint toast. The class fills
 * BaseActivity's fixed sequence of initLayout, initViews, setListeners and loadData.
 */
package com.pridanix.activity;

import android.database.sqlite.SQLiteDatabase;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.Toast;

import com.pridanix.bean.SdkState;
import com.pridanix.util.ResourceUtil;

import app.database.AccountDbHelper;
import sdk.session.SdkManager;

/**
 * 服务协议
 *
 */
public class AgreementActivity extends BaseActivity{

    private WebView webView;
    private Button agreeRejectButton;
    private Button agreeButton;
    @Override
    protected void initViews() {
        webView = findViewById(ResourceUtil.getId(this,"agree_webview"));
        agreeRejectButton = findViewById(ResourceUtil.getId(this,"agree_reject"));
        agreeButton = findViewById(ResourceUtil.getId(this,"agree_agree"));
    }

    @Override
    protected void initLayout() {
        setContentView("whale_agreement_layout");
        titleView.setText(getString(ResourceUtil.getStringId(this,"protocaltitle")));
        // Both header icons are hidden here, after setContentView has bound them in BaseActivity.
        // Before that call these fields are still unset.
        backButton.setVisibility(View.GONE);
        closeButton.setVisibility(View.GONE);
    }

    @Override
    protected void loadData() {
        webView.loadUrl("https://sdk.host.example/agreement.html");
    }

    /**
     * The empty body swallows the back key, so the page cannot be dismissed without pressing a
     * button.
     */
    @Override
    public void onBackPressed() {
    }

    @Override
    protected void setListeners() {
        agreeRejectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toast.makeText resolves the string resource id itself. The page stays open, so
                // the user still has to choose.
                Toast.makeText(AgreementActivity.this,ResourceUtil.getStringId(AgreementActivity.this,"agree_tip"), Toast.LENGTH_LONG).show();

            }
        });
        agreeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AccountDbHelper dbHelper = new AccountDbHelper(SdkManager.getInstance().getActivity());
                SQLiteDatabase db = dbHelper.getReadableDatabase();
                String excuteSql = "update account_table set agree = '1' where id = ?";
                try{
                    // The row is matched by the current session id. If no row has that id, the
                    // update changes nothing, execSQL still returns normally, and the page closes.
                    db.execSQL(excuteSql, new Object[]{SdkState.getId()});
                    Log.e("Login","excuteSql:success");
                    // finish runs only when execSQL returns without throwing. On an exception the
                    // page stays open and the button can be pressed again.
                    AgreementActivity.this.finish();
                }catch (Exception e){

                }
                db.close();
            }
        });
    }
}
