/*
 * Base for payment channels: subclasses must handle activity results and teardown, while pay,
 * paySuccess and payFailed are empty hooks they may override.
 */
package pay;

import android.app.Activity;
import android.content.Intent;

import app.callback.Marker;

import java.util.HashMap;

public abstract class PayChannel {
    Marker notifier;
    public abstract void onActivityResult(int requestCode, int resultCode, Intent data);

    public abstract void onDestroy();

    public void pay(Activity activity, HashMap<String, Object> paras) {
    }

    public void paySuccess(int code, String msg) {
    }

    public void payFailed(int code, String msg) {
    }

}
