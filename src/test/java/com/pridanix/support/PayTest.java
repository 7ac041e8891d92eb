/*
 * Drives the pay flow end to end under Robolectric. The page's pay goes through the bridge, an
 * order is created at the stub server and a billing intent is started for result. The test then
 * feeds back a store result and checks the order's paid flag and the rows left in the payorder
 * table. One test stops the server so the paid notification is kept, then expects the next init to
 * resend it. Another calls the private startPay through reflection to check that an order answer
 * missing product_id opens no purchase screen.
 */
package com.pridanix.support;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;

import com.pridanix.util.BillingHelper;
import com.pridanix.util.PayOrderDbHelper;

import java.lang.reflect.Method;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

import pay.OrderPayManager;
import sdk.session.AutoLoginConfig;
import server.StubServer;

/** The page's pay, the order, Play billing, consume and the server's notification. */
public class PayTest extends ShellTestBase {

    /**
     * Only cpOrderNo varies, so each test finds its own order by that number; payGoodsId gem_60 is
     * what payUpToTheStore later expects as the order's product_id.
     */
    private static String payJson(String cpOrder) {
        return "{\"serverId\":\"1\",\"serverName\":\"S1\",\"userRoleName\":\"Hero\",\"userRoleId\":\"r1\",\"userRoleLevel\":\"10\","
                + "\"vipLevel\":\"0\",\"userRoleBalance\":\"0\",\"partyName\":\"\",\"payGoodsId\":\"gem_60\",\"goodsId\":\"60\","
                + "\"cpOrderNo\":\"" + cpOrder + "\",\"subject\":\"60 gems\",\"count\":1,\"amount\":0.99,\"currency\":\"USD\","
                + "\"user_currency\":\"USD\",\"user_money\":0.99,\"extrasParams\":\"x\"}";
    }

    /**
     * Scans every order the stub server recorded and matches on the request's cp_order_num; it
     * returns null when none matches, so order(x).paid then throws NullPointerException instead of
     * failing an assertion.
     */
    private static StubServer.Order order(String cpOrder) {
        for (StubServer.Order order : StubServer.ORDERS.values()) {
            if (cpOrder.equals(order.request.get("cp_order_num"))) {
                return order;
            }
        }
        return null;
    }

    private static int keptNotifications(Activity activity) {
        SQLiteDatabase db = new PayOrderDbHelper(activity).getReadableDatabase();
        // Rows here are the paid notifications the server has not yet confirmed.
        Cursor cursor = db.rawQuery("select count(*) from payorder", null);
        // count(*) always yields exactly one row, so moveToFirst needs no check.
        cursor.moveToFirst();
        int count = cursor.getInt(0);
        cursor.close();
        return count;
    }

    /** The page's pay up to the store's purchase screen; returns that screen's intent. */
    private Intent payUpToTheStore(MainActivity activity, String cpOrder) throws Exception {
        callBridge(activity, "pay", payJson(cpOrder));
        // A one-element array, because the lambda can only capture effectively final locals.
        Intent[] purchase = new Intent[1];
        waitFor("the purchase screen", () -> {
            ShadowActivity.IntentForResult started;
            while ((started = shadowOf(activity).getNextStartedActivityForResult()) != null) {
                // Drains every intent started for result; intents without BillingHelper.ACTION
                // leave purchase[0] as it was, so the last billing intent wins.
                purchase[0] = BillingHelper.ACTION.equals(started.intent.getAction()) ? started.intent : purchase[0];
            }
            return purchase[0] != null;
        });
        // By now the order must exist, and its request carried the page's payGoodsId as
        // product_id.
        assertEquals("gem_60", order(cpOrder).request.get("product_id"));
        return purchase[0];
    }

    @Test
    public void aPaidPurchaseIsConsumedAndNotifiedUntilTheServerConfirms() throws Exception {
        MainActivity activity = startShell();
        initSdk(activity);
        guestLogin(activity);

        // Unpaid: nothing is notified.
        Intent purchase = payUpToTheStore(activity, "cp1");
        // A cancel with no data, as when the user backs out of the store screen.
        shadowOf(activity).receiveResult(purchase, Activity.RESULT_CANCELED, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(order("cp1").paid);
        assertEquals(0, keptNotifications(activity));

        // Called before the second pay only, so cp2, unlike cp1, is expected to end paid.
        BillingHelper.payNextPurchase();
        purchase = payUpToTheStore(activity, "cp2");
        shadowOf(activity).receiveResult(purchase, Activity.RESULT_OK, new Intent());
        // Passes only once the stub server marks cp2 paid and the payorder table is empty again.
        waitFor("the order paid", () -> order("cp2").paid && keptNotifications(activity) == 0);
    }

    @Test
    public void aNotificationThatCouldNotBeSentIsSentAtTheNextInit() throws Exception {
        MainActivity activity = startShell();
        initSdk(activity);
        guestLogin(activity);
        BillingHelper.payNextPurchase();
        Intent purchase = payUpToTheStore(activity, "cp3");
        // The server goes down after the order exists, so only the paid notification fails to
        // arrive.
        StubServer.stop();
        try {
            shadowOf(activity).receiveResult(purchase, Activity.RESULT_OK, new Intent());
            waitFor("pending notification", () -> AutoLoginConfig.pendingOrders.size() == 1);
        } finally {
            // Restarted in finally even if the wait times out, so the re-init below has a server
            // to reach.
            StubServer.start();
        }
        assertEquals(1, keptNotifications(activity));
        assertFalse(order("cp3").paid);

        // The second init is what must send the kept notification.
        initSdk(activity);
        waitFor("the order paid", () -> order("cp3").paid && keptNotifications(activity) == 0);
        assertTrue(AutoLoginConfig.pendingOrders.isEmpty());
    }

    @Test
    public void anOrderAnswerThatLacksAFieldLaunchesNoPurchase() throws Exception {
        MainActivity activity = startShell();
        OrderPayManager manager = new OrderPayManager();
        Method startPay = OrderPayManager.class.getDeclaredMethod("startPay", JSONObject.class);
        startPay.setAccessible(true);
        // Every field of an order answer except product_id.
        JSONObject data = new JSONObject("{\"product_code\":\"kovhw\",\"order_num\":\"ON1\",\"money\":\"0.99\",\"currency\":\"USD\","
                + "\"user_currency\":\"USD\",\"user_money\":\"0.99\",\"pay_channel\":\"googleplay\"}");
        try {
            startPay.invoke(manager, data);
            throw new AssertionError("no product_id, yet the pay went on");
        } catch (java.lang.reflect.InvocationTargetException e) {
            assertTrue(e.getCause() instanceof org.json.JSONException);
        }
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
    }
}
