/*
 * Asks the user to confirm leaving the game. The theme constructor inflates the layout and finds
 * the cancel, confirm and message views. It switches their texts to English when the SDK language
 * is "en-us" and wires the buttons. Cancel only dismisses, while confirm disables itself and posts
 * message 1 to ExitHandler. If the activity is alive and not finishing, the handler then dismisses
 * the dialog and calls the exit notifier's onSuccess.
 */
package sdk.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.pridanix.bean.SdkState;
import com.pridanix.util.ResourceUtil;

import java.lang.ref.WeakReference;

import sdk.session.CallbackHub;

public class ExitDialog extends Dialog {
    private Activity activity;

    /**
     * Static, so shared by all instances: each theme-constructed dialog overwrites them, and the
     * confirm listener and handler act on the latest ones.
     */
    private static TextView cancelButton;
    private static TextView confirmButton;
    private static TextView messageText;
    private String language;
    private static ExitHandler exitHandler;

    /**
     * Holds the activity and dialog weakly so that pending messages do not keep them alive.
     */
    static class ExitHandler extends Handler {
        WeakReference<Activity> activityRef;
        WeakReference<ExitDialog> dialogRef;

        public ExitHandler(Activity mActivity, ExitDialog exitDialog) {
            activityRef = new WeakReference<Activity>(mActivity);
            dialogRef = new WeakReference<ExitDialog>(exitDialog);
        }

        @Override
        public void handleMessage(Message msg) {
            if (activityRef != null && activityRef.get() != null) {
                int what = msg.what;
                // Re-enables the confirm button that the click disabled, then dismisses and
                // reports success.
                if ((what == 1) && !activityRef.get().isFinishing()) {
                    confirmButton.setEnabled(true);
                    if (dialogRef != null && dialogRef.get() != null) {
                        dialogRef.get().dismiss();
                    }

                    CallbackHub.getInstance().getExitNotifier().onSuccess();
                }

                // Message 2 reports success without dismissing and without checking isFinishing.
                if (what == 2) {
                    CallbackHub.getInstance().getExitNotifier().onSuccess();
                }

            }
        }

    }

    /**
     * Sets up nothing beyond the base Dialog: no layout, views or handler.
     */
    public ExitDialog(Context context) {
        super(context);
    }

    public ExitDialog(Context context, int theme) {
        super(context, theme);

        // The context must be an Activity, or this cast throws ClassCastException.
        activity = (Activity) context;
        // Handler() binds to the looper of the constructing thread, so the exit message is handled
        // on that thread.
        exitHandler = new ExitHandler(activity, this);

        this.setContentView(ResourceUtil.getLayoutId(context, "whale_exit_layout"));
        this.setCanceledOnTouchOutside(false);// 外部点击不消失
        cancelButton = findViewById(ResourceUtil.getId(activity, "exit_cancel"));
        confirmButton = findViewById(ResourceUtil.getId(activity, "exit_sure"));
        messageText = findViewById(ResourceUtil.getId(activity, "exit_game"));

        language = SdkState.getLan();
        // Any other language keeps the layout's own texts.
        if (language.equals("en-us")) {
            cancelButton.setText("Cancel");
            confirmButton.setText("Exit");
            messageText.setText("Are you sure to quit the game?");
        }

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ExitDialog.this.dismiss();
            }
        });

        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disabling first blocks repeat taps until the handler has run.
                confirmButton.setEnabled(false);
                exitHandler.sendEmptyMessage(1);
            }
        });
    }
}
