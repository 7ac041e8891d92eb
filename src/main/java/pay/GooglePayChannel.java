/*
 * Runs one in-app purchase through BillingHelper and then reports it to the order server. pay
 * stores the order fields, builds the helper once and starts setup; SetupListener then queries
 * inventory, and InventoryListener either consumes a leftover purchase of the same product first
 * or launches the purchase flow. A finished purchase is consumed, and each successful consume
 * calls verifyPay, which rewrites the shared params map into a signed notification, stores it
 * locally and sends it. The purchase flow completes only if onActivityResult is forwarded with
 * request code 100.
 */
package pay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import com.pridanix.util.ApiResult;
import com.pridanix.util.BillingHelper;
import com.pridanix.util.DeviceUtils;
import com.pridanix.util.HttpUtil;
import com.pridanix.util.Inventory;
import com.pridanix.util.Purchase;
import com.pridanix.util.ResponseHandler;

import sdk.session.AutoLoginConfig;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class GooglePayChannel extends PayChannel {
    /**
     * Created lazily in pay and reused by later pay calls on the same instance; onDestroy disposes
     * it and resets it to null so the next pay builds a new one.
     */
    BillingHelper helper = null;
    /**
     * Set only by SetupListener after setup succeeds; launchPurchase refuses to start while it is
     * false.
     */
    boolean setupSuccess;
    String googleGoodsId;
    String orderNum;
    /**
     * Set when inventory already holds the product; the consume listener clears it before
     * launching the new purchase, so each leftover triggers one launch.
     */
    boolean pendingPurchase = false;
    BillingHelper.ConsumeListener consumeListener = new BillingHelper.ConsumeListener() {
        @Override
        public void onConsumeFinished(Purchase purchase, ApiResult result) {
            // Any successful consume, of a leftover or of the item just bought, calls verifyPay
            // first, and only then is a pending purchase launched.
            if (!result.isFailure()) {
                verifyPay(purchase);
                if (pendingPurchase) {
                    pendingPurchase = false;
                    launchPurchase(activity, googleGoodsId, orderNum);
                }
            }
        }
    };
    BillingHelper.PurchaseListener purchaseListener = new BillingHelper.PurchaseListener() {
        @Override
        public void onIabPurchaseFinished(ApiResult result, Purchase info) {
            // On failure nothing is consumed or reported.
            if (result.isFailure()) {
                return;
            }
            DeviceUtils.getBase64(info.getOriginalJson());
            // Consuming lets the same product be bought again; verifyPay runs from the consume
            // callback, not here.
            helper.consumeAsync(info, consumeListener);
        }
    };
    private HashMap<String, Object> params;
    private String publicKey;

    /**
     * The 100 passed to the flow is the request code that onActivityResult filters on, so the two
     * must stay equal. An IllegalStateException from the helper is printed and no purchase starts.
     */
    final void launchPurchase(Context context, String skuId, String orderNum) {
        if (!setupSuccess) {
            Toast.makeText(context, "googleplay init failed", Toast.LENGTH_LONG).show();
            return;
        }
        try {
            helper.launchPurchaseFlow(activity, skuId, 100, purchaseListener, orderNum);
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only results for request code 100 reach the helper; all other codes are ignored.
        if (requestCode == 100) {
            helper.handleActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onDestroy() {
        if (helper != null) {
            helper.dispose();
            helper = null;
        }
    }

    @Override
    public void pay(Activity activity, HashMap<String, Object> paras) {
        super.pay(activity, paras);
        // The map is kept by reference and edited later by verifyPay, so the caller's map changes
        // as well.
        params = paras;
        this.activity=activity;
        // These three keys are the ones verifyPay removes again before signing.
        publicKey = (String) paras.get("publicKey");
        googleGoodsId = (String) paras.get("googleGoodsId");
        orderNum = (String) paras.get("order_num");

        if (helper == null) {
            helper = new BillingHelper(activity, publicKey);
            helper.enableDebugLogging(false);
        }

        try {
            // Setup runs on every pay call, even with a reused helper, and the purchase continues
            // in SetupListener. An exception thrown here shows the same toast as an asynchronous
            // setup failure.
            helper.startSetup(new SetupListener(this,activity));
        } catch (Exception ex) {
            Toast.makeText(activity, "googleplay init failed", Toast.LENGTH_LONG).show();
        }
    }

    private String payload;
    private Activity activity;

    /**
     * Builds the notification from params: the key and goods id are dropped, order_num is replaced
     * by the purchase's developer payload, and payload becomes JSON with the Base64 purchase data
     * and its signature.
     */
    public void verifyPay(Purchase purchase) {

        params.remove("publicKey");
        params.remove("googleGoodsId");
        params.remove("order_num");
        String INAPP_PURCHASE_DATA = DeviceUtils.getBase64(purchase.getOriginalJson());
        String INAPP_DATA_SIGNATURE = purchase.getSignature();
        JSONObject obj = new JSONObject();
        try {
            obj.put("INAPP_PURCHASE_DATA", INAPP_PURCHASE_DATA);
            obj.put("INAPP_DATA_SIGNATURE", INAPP_DATA_SIGNATURE);

            // If a put throws, payload keeps its previous value, which is null on the first call.
            payload = obj.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String developerPayload = purchase.getDeveloperPayload();
        params.put("order_num", developerPayload);
        params.put("payload", payload);
        String imei=DeviceUtils.getImei(activity);
        String equipment_name=DeviceUtils.getDeviceModel();
        String equipment_os =DeviceUtils.getDeviceVersion();
        params.put("time", System.currentTimeMillis());
        params.put("uniqueid", imei);
        params.put("mac", DeviceUtils.getMac());
        params.put("idfa", "");
        params.put("os", "android");
        params.put("lang", "zh-cn");
        params.put("equipmentname", equipment_name);
        params.put("equipmentos", equipment_os);
        params.put("package_code", AutoLoginConfig.getInstance().getChannel(activity));
        params.put("version", "1.3.7");
        params.put("uuid", DeviceUtils.getUuid(activity));
        params.put("imei", DeviceUtils.getImei(activity));
        params.put("androidid", DeviceUtils.getAndroidid(activity));
        params.put("gps_adid", DeviceUtils.getGoogleAdId());
        // The sign covers the map as it is now, so a key added after this line would not be
        // signed.
        params.put("sign", DeviceUtils.getSign(params));
        // The snapshot is taken after signing, so it includes sign and is the exact string later
        // used to delete the stored copy.
        final String json = DeviceUtils.mapToJson(params);
        // Keep the notification stored until the server confirms it
        AutoLoginConfig.excuteSql(activity,json);
        HttpUtil.sendGetRequest( "https://play.orderhost.example/v2/order/notify", params, new ResponseHandler(activity) {
            @Override
            public void callbackSuccess(JSONObject result) {
                Log.e("TAG","rechargesuccess-----------result="+result.toString());
                int code = 0;
                String msg = "";
                try {
                    code = result.getInt("code");
                    msg = result.getString("msg");
                    // Only code 0 counts as success and removes the stored copy; a non-zero code
                    // reports failure and leaves the copy stored.
                    if (code == 0) {
                        paySuccess(code, msg);
                        AutoLoginConfig.excuteDeleteItem(activity,json);

                    }else {
                        payFailed(code, msg);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void callbackError(String error) {
                Log.e("TAG","callbackError-----------error="+error);
                // On a transport error the JSON and the channel's notifier go into
                // AutoLoginConfig's static pending lists, and the stored copy remains.
                AutoLoginConfig.pendingOrders.add(json);
                AutoLoginConfig.pendingNotifiers.add(notifier);
            }
        });
    }


    /**
     * Continues pay after billing setup: on failure it logs and shows a toast, on success it marks
     * the channel ready and queries inventory.
     */
    class SetupListener implements BillingHelper.SetupFinishedListener {
        final GooglePayChannel channel;
        final Activity activity;

        SetupListener(GooglePayChannel channel, Activity activity) {
            this.channel = channel;
            this.activity = activity;
        }

        @Override
        public void onIabSetupFinished(ApiResult result) {
            if (result.isFailure()) {
                Log.e("googleplay init", "failed:" + result);
                Toast.makeText(activity, "googleplay init failed", Toast.LENGTH_LONG).show();
                return;
            }

            // Must be set before the query, since launchPurchase can run from the inventory
            // callback and checks this flag.
            channel.setupSuccess = true;
            channel.helper.queryInventoryAsync(new InventoryListener(this));
        }
        class InventoryListener implements BillingHelper.QueryInventoryListener {
            final SetupListener setupListener;

            InventoryListener(SetupListener setupListener) {
                this.setupListener = setupListener;
            }

            @Override
            public void onQueryInventoryFinished(ApiResult result, Inventory inv) {
                // An unconsumed earlier purchase is consumed first; the new purchase follows after that
                if (inv.hasPurchase(setupListener.channel.googleGoodsId)) {
                    // The flag is set before consumeAsync so the consume listener sees it when it
                    // fires.
                    setupListener.channel.pendingPurchase = true;
                    setupListener.channel.helper.consumeAsync(inv.getPurchase(setupListener.channel.googleGoodsId),setupListener.channel.consumeListener);
                } else {
                    // With no owned purchase of googleGoodsId, the flow starts straight away with
                    // the order number stored by pay.
                    setupListener.channel.launchPurchase(setupListener.activity, setupListener.channel.googleGoodsId,setupListener.channel.orderNum);
                }
            }
        }
    }
}
