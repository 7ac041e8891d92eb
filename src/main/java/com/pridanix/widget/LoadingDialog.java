/*
 * A ProgressDialog that, by default, replaces its content with a layout looked up by name when
 * created; passing false to the two-argument constructor keeps the platform layout.
 */
package com.pridanix.widget;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;

import com.pridanix.util.ResourceUtil;

public class LoadingDialog extends ProgressDialog {
	
	private Context context;
    private boolean useDefaultLayout=true;

    public LoadingDialog(Context context) {
        super(context);
        this.context = context;
    }
    
    public LoadingDialog(Context context,boolean useDefaultLayout) {
        super(context);
        this.context = context;
        this.useDefaultLayout=useDefaultLayout;
    }

    /**
     * The theme constructor leaves useDefaultLayout true, so the custom layout still replaces the
     * themed content.
     */
    public LoadingDialog(Context context, int theme) {
        super(context, theme);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(useDefaultLayout){
            setContentView(ResourceUtil.getLayoutId(context,"whale_dialog_progress"));
        }
    }
    
}
