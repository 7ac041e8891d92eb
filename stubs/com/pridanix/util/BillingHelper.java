/*
 * Stand-in for Play billing (a billing service, not rebuilt). Setup always succeeds; a purchase
 * starts the store's purchase screen for result, and its result ends the purchase unpaid, unless a
 * test's own call to payNextPurchase has said the next one is paid. A paid purchase stays owned,
 * and so in the inventory, until it is consumed. Nothing but a test pays.
 */
package com.pridanix.util;

import android.app.Activity;
import android.content.Intent;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class BillingHelper {
    public static final String ACTION = "com.android.vending.billing.PURCHASE";
    /**
     * Owned purchases by product id; they belong to the store account, not to one helper.
     */
    static final Map<String, Purchase> OWNED = new ConcurrentHashMap<>();
    private static boolean payNext;

    private final Activity activity;
    private PurchaseListener purchaseListener;
    private String purchaseProductId;
    private String purchasePayload;
    private int purchaseRequestCode = -1;

    public interface SetupFinishedListener {
        void onIabSetupFinished(ApiResult result);
    }

    public interface QueryInventoryListener {
        void onQueryInventoryFinished(ApiResult result, Inventory inventory);
    }

    public interface PurchaseListener {
        void onIabPurchaseFinished(ApiResult result, Purchase info);
    }

    public interface ConsumeListener {
        void onConsumeFinished(Purchase purchase, ApiResult result);
    }

    public BillingHelper(Activity activity, String publicKey) {
        this.activity = activity;
    }

    /**
     * For tests only: the next purchase that finishes is paid.
     */
    public static void payNextPurchase() {
        payNext = true;
    }

    public void enableDebugLogging(boolean enable) {
    }

    public void startSetup(SetupFinishedListener listener) {
        listener.onIabSetupFinished(new ApiResult(0, "Setup successful."));
    }

    public void queryInventoryAsync(QueryInventoryListener listener) {
        listener.onQueryInventoryFinished(new ApiResult(0, "Inventory refresh successful."), new Inventory(OWNED));
    }

    public void launchPurchaseFlow(Activity act, String productId, int requestCode, PurchaseListener listener, String payload) {
        purchaseListener = listener;
        purchaseProductId = productId;
        purchasePayload = payload;
        purchaseRequestCode = requestCode;
        act.startActivityForResult(new Intent(ACTION).putExtra("product_id", productId), requestCode);
    }

    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != purchaseRequestCode) {
            return false;
        }
        purchaseRequestCode = -1;
        if (!payNext) {
            purchaseListener.onIabPurchaseFinished(new ApiResult(1, "User canceled."), null);
            return true;
        }
        payNext = false;
        try {
            JSONObject json = new JSONObject()
                    .put("orderId", "GPA." + UUID.randomUUID())
                    .put("packageName", activity.getPackageName())
                    .put("productId", purchaseProductId)
                    .put("purchaseTime", System.currentTimeMillis())
                    .put("purchaseState", 0)
                    .put("developerPayload", purchasePayload)
                    .put("purchaseToken", UUID.randomUUID().toString());
            // The stand-in holds no store key, so its purchases carry no signature.
            Purchase purchase = new Purchase(json.toString(), "");
            OWNED.put(purchaseProductId, purchase);
            purchaseListener.onIabPurchaseFinished(new ApiResult(0, "Success"), purchase);
        } catch (JSONException e) {
            purchaseListener.onIabPurchaseFinished(new ApiResult(6, e.getMessage()), null);
        }
        return true;
    }

    public void consumeAsync(Purchase purchase, ConsumeListener listener) {
        boolean owned = OWNED.values().remove(purchase);
        listener.onConsumeFinished(purchase, owned ? new ApiResult(0, "Successful consume") : new ApiResult(8, "Item not owned"));
    }

    public void dispose() {
        purchaseListener = null;
    }
}
