/*
 * Shows a tip dialog that closes through its button rather than by touches outside it; setTips
 * supplies the text, and the button dismisses the dialog and then runs the given ConfirmCallback.
 */
package com.pridanix.support;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.pridanix.util.ResourceUtil;

import sdk.ui.dialog.ConfirmCallback;

public class TipDialog extends Dialog {

    private Activity activity;
    private Button sureButton;
    private TextView tipText;

    /**
     * Sets no layout or views, so setTips needs an instance built with the three-argument
     * constructor.
     */
    public TipDialog(Context context) {
        super(context);
    }

    public TipDialog(Context context, int theme, final ConfirmCallback callback) {
        super(context, theme);
        // The context must be an Activity; any other kind makes this cast throw
        // ClassCastException.
        activity = (Activity) context;
        setContentView(ResourceUtil.getLayoutId(context,"whale_tip"));
        setCanceledOnTouchOutside(false);

        sureButton = findViewById(ResourceUtil.getId(activity, "tip_sure"));
        tipText = findViewById(ResourceUtil.getId(activity, "tip_text"));
        sureButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Dismisses before the callback, so the dialog is already closed when onClick
                // runs.
                dismiss();
                callback.onClick();
            }
        });

        this.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
            }
        });
    }

    public void setTips(String tipStr) {
        tipText.setText(tipStr);
    }
}
