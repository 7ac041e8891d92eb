/*
 * Template for the SDK's full-screen pages. onCreate removes the title bar and sets the
 * full-screen flag, then runs initLayout, initViews, setListeners and loadData in that order, and
 * finally hides the system bars. Subclasses must call setContentView(String) inside initLayout,
 * because it inflates the layout by name and binds the shared header fields that later steps read.
 * By default the close icon finishes the page, and subclasses may hide or rebind the header
 * controls.
 */
package com.pridanix.activity;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.pridanix.util.ResourceUtil;

/**
 * 模板类，定一个页面渲染流程，即设置需要的布局-->绑定控件-->设置监听-->获取数据-->处理控件-->
 *
 * */
public abstract class BaseActivity extends Activity {
    public TextView titleView;
    public ImageView backButton;
    public ImageView closeButton;
    //需要初始化layout
    protected abstract void initLayout();
    //需要初始化views
    protected abstract void initViews();
    //需要获取数据
    protected abstract void loadData();
    //需要设置监听
    protected abstract void setListeners();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // requestWindowFeature must run before any content is set, which is why it and the window
        // flags come before super.onCreate and initPage.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        initPage();
        hideSystemBars();

    }

    protected void hideSystemBars() {
        int flag = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN;
        // Above API 11 and below KitKat (API 12 to 18), only the hide-navigation and fullscreen
        // flags are applied. From KitKat (19) up, IMMERSIVE_STICKY is added so bars swiped in by
        // the user hide again. API 11 and below get no change.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB && Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            getWindow().getDecorView().setSystemUiVisibility(flag);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            flag |= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
            getWindow().getDecorView().setSystemUiVisibility(flag);
        }

    }

    /**
     * 初始化页面
     *
     * */
    private void initPage(){
        // Order matters here. Views can only be looked up once the layout is set, listeners need
        // those views, and loadData runs last, on views that already have listeners.
        initLayout();
        initViews();
        setListeners();
        loadData();
    }

    public void setContentView(String layoutName){

        // The layout and ids are resolved by name at runtime through ResourceUtil. Every layout
        // passed here must therefore contain a view with id whale_iv_close, because a click
        // listener is set on it unconditionally below.
        setContentView(ResourceUtil.getLayoutId(this,layoutName));
        titleView = findViewById(ResourceUtil.getId(this,"title"));
        backButton = findViewById(ResourceUtil.getId(this,"whale_iv_back"));
        closeButton = findViewById(ResourceUtil.getId(this,"whale_iv_close"));
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BaseActivity.this.finish();
            }
        });
    }
}
