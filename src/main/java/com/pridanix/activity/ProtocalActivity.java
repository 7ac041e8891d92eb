/*
 * Read-only view of the service agreement in a WebView, with no accept step. The back arrow
 * finishes the page, and the close icon keeps BaseActivity's finish behaviour.
 */
package com.pridanix.activity;

import android.view.View;
import android.webkit.WebView;

import com.pridanix.util.ResourceUtil;

/**
 * 服务协议
 *
 */
public class ProtocalActivity extends BaseActivity{

    private WebView webView;
    @Override
    protected void initViews() {
        webView = findViewById(ResourceUtil.getId(this,"protocal_webview"));
    }

    @Override
    protected void initLayout() {
        setContentView("whale_protocal_layout");
        titleView.setText(getString(ResourceUtil.getStringId(this,"protocaltitle")));
        // The listener is attached right after setContentView binds backButton, which leaves
        // setListeners with nothing to do.
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void loadData() {
        webView.loadUrl("https://sdk.host.example/agreement.html");
    }

    @Override
    protected void setListeners() {

    }
}
