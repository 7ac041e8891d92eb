/*
 * Shows a network-unavailable notice with a single confirm button that touches outside do not
 * close. The theme constructor inflates the layout and finds the title, message and button views.
 * It switches their texts to English when the manifest's LAN meta-data is "en-us". Tapping confirm
 * runs the supplied callback and then dismisses, and setTips can later replace the message text.
 */
package sdk.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.TextView;

import com.pridanix.util.ResourceUtil;

public class NetworkTipDialog extends Dialog {
    private Activity activity;

    private TextView confirmButton;
    private TextView contentText;
    private TextView titleText;
    private String language;

    public NetworkTipDialog(Context context) {
        super(context);
    }

    public NetworkTipDialog(Context context, int theme, final ConfirmCallback callback) {
        super(context, theme);

        // The context must be an Activity, or this cast throws ClassCastException.
        activity = (Activity) context;

        this.setContentView(ResourceUtil.getLayoutId(context, "whale_network_tip"));
        this.setCanceledOnTouchOutside(false);// 外部点击不消失
        confirmButton = findViewById(ResourceUtil.getId(activity, "network_sure"));
        contentText = findViewById(ResourceUtil.getId(activity, "tip_content"));
        titleText = findViewById(ResourceUtil.getId(activity, "tip_title"));

        try {
            ApplicationInfo appInfo = context.getPackageManager()

                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);

            // Reads LAN from the manifest meta-data; if the lookup fails or there is no meta-data,
            // language stays null and the layout's texts remain.
            language = appInfo.metaData == null ? null : appInfo.metaData.getString("LAN");

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // Written with the literal first because language may still be null here.
        if ("en-us".equals(language)) {
            titleText.setText("TIPS");
            confirmButton.setText("Confirm");
            contentText.setText("The current network is not available. Please check if you are connected to a available wifi or mobile network.");
        }

        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The callback runs before dismiss, so if it throws, the dialog stays open.
                callback.onClick();
                NetworkTipDialog.this.dismiss();
            }
        });

        OnDismissListener dismissListener = new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {

            }
        };

        setOnDismissListener(dismissListener);

    }

    /**
     * Works only after the theme constructor; with the one-argument constructor contentText is
     * null.
     */
    public void setTips(String tip) {
        contentText.setText(tip);
    }

}
