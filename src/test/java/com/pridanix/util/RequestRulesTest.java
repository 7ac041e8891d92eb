/*
 * Tests the request plumbing under Robolectric. It checks how ResponseHandler turns a status and
 * body into a success or an error string, and how each HTTP sender reports a 500 from a local
 * HttpServer. It also covers form-encoding of parameters, the MD5 sign over sorted parameters plus
 * the product key, the account and password rules, the tracking store's listing and deletion, and
 * Parcel round trips of the role and order beans. The recorder helper turns callbacks into plain
 * strings, so results compare as lists or queue entries.
 */
package com.pridanix.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Parcel;

import com.evtelin.Util.HttpRequestSender;
import com.evtelin.Util.ResponseCallback;
import com.evtelin.Util.TrackingDataStore;
import com.pridanix.bean.GameRoleInfo;
import com.pridanix.bean.OrderInfo;
import com.pridanix.bean.SdkState;
import com.pridanix.support.HttpHelper;
import com.sun.net.httpserver.HttpServer;

import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The rules under the requests: answers, parameters, the sign, the account rules, the stores. */
@RunWith(RobolectricTestRunner.class)
public class RequestRulesTest {
    /**
     * JUnit builds a new instance per test, so each test gets its own activity, used as handler
     * owner and as store context.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    /**
     * Success records "ok " plus the JSON's text, and an error records the bare error string, so
     * one list holds both kinds.
     */
    private static ResponseHandler recorder(Activity owner, Collection<String> outcomes) {
        return new ResponseHandler(owner, false) {
            @Override
            public void callbackSuccess(JSONObject result) {
                outcomes.add("ok " + result);
            }

            @Override
            public void callbackError(String error) {
                outcomes.add(error);
            }
        };
    }

    /**
     * Feeds one response straight into response() with no network; exactly one recorded entry is
     * expected per call.
     */
    private List<String> outcomes(String body, int status, String message) {
        List<String> outcomes = new ArrayList<>();
        recorder(activity, outcomes).response(body, status, message);
        return outcomes;
    }

    @Test
    public void responseHandlerMapsStatusesToSuccessOrReadableErrors() {
        assertEquals(Arrays.asList("ok {\"code\":0}"), outcomes("{\"code\":0}", 200, ""));
        // An unparsable 200 body yields the exception's simple class name, not its message.
        assertEquals(Arrays.asList("JSONException"), outcomes("<html>", 200, ""));
        assertEquals(Arrays.asList("unavailable 503"), outcomes("", 503, ""));
        assertEquals(Arrays.asList("client timeout 408"), outcomes("", 408, ""));
        // 302 is outside the mapped statuses and gets the generic text, leading space included.
        assertEquals(Arrays.asList(" **unknown response code**."), outcomes("", 302, ""));
        // With status -1000 the message passes through unchanged as the error.
        assertEquals(Arrays.asList("SocketTimeoutException"), outcomes("", -1000, "SocketTimeoutException"));
    }

    @Test
    public void anErrorStatusReachesTheCallerOfEachRequest() throws Exception {
        // Port 0 lets the system choose a free port, read back for the URL; the handler drains the
        // body and answers 500 with no body.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            exchange.getRequestBody().readAllBytes();
            exchange.sendResponseHeaders(500, -1);
            exchange.close();
        });
        server.start();
        String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        BlockingQueue<String> outcomes = new LinkedBlockingQueue<>();
        // Without an activity the handler answers on the request's thread.
        ResponseHandler handler = recorder(null, outcomes);
        try {
            HttpUtil.sendPostRequest(url, new HashMap<String, Object>(), handler);
            // The map variant reports the status text, while the JSON variants of HttpUtil and
            // HttpHelper below report only "e".
            assertEquals("server error 500", outcomes.poll(10, TimeUnit.SECONDS));
            HttpUtil.sendPostRequest(url, new JSONObject(), handler);
            assertEquals("e", outcomes.poll(10, TimeUnit.SECONDS));
            HttpHelper.sendPostRequest(url, new JSONObject(), handler);
            assertEquals("e", outcomes.poll(10, TimeUnit.SECONDS));
            // HttpRequestSender has its own callback; a 500 must reach onError, not onFinish.
            HttpRequestSender.sendPostRequest(url, new JSONObject(), new ResponseCallback() {
                @Override
                public void onError(Exception exception) {
                    outcomes.add("error");
                }

                @Override
                public void onFinish(int responseCode, String responseMsg, String content) {
                    outcomes.add("finish");
                }
            });
            assertEquals("error", outcomes.poll(10, TimeUnit.SECONDS));
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void parametersAreUrlEncodedInMapOrder() {
        // TreeMap keeps keys sorted, so the expected string's order, a before b, is fixed.
        Map<String, Object> params = new TreeMap<>();
        params.put("a", "x y&z");
        params.put("b", 1);
        // A space becomes + and & becomes %26, as in form encoding, and the pairs are joined with
        // &.
        assertEquals("a=x+y%26z&b=1", HttpUtil.getRequestData(params, "utf-8").toString());
        assertEquals("https://h.example/p?a=x+y%26z&b=1", HttpUtil.paramsGet(params, "https://h.example/p"));
        // With no parameters the URL comes back with no trailing "?"; HttpHelper also accepts
        // null.
        assertEquals("https://h.example/p", HttpUtil.paramsGet(new HashMap<>(), "https://h.example/p"));
        assertEquals("https://h.example/p", HttpHelper.paramsGet(null, "https://h.example/p"));
        assertEquals("", HttpUtil.getRequestData(new HashMap<>(), "utf-8").toString());
    }

    @Test
    public void signIsTheMd5OfTheSortedParamsAndTheProductKey() throws Exception {
        // The key is static state in SdkState and is read by getSign.
        SdkState.setProductKey("secret");
        Map<String, Object> params = new HashMap<>();
        params.put("time", 1700000000000L);
        params.put("b", "2");
        params.put("a", "x");
        // The sign entry itself is left out, as the expected string shows.
        params.put("sign", "ignored");
        // Built independently: keys sorted a, b, time, joined with &, then the key appended with
        // no separator; %032x pads the MD5 back to 32 hex digits, since BigInteger drops leading
        // zeros.
        String expected = String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5")
                .digest("a=x&b=2&time=1700000000000secret".getBytes(StandardCharsets.UTF_8))));
        assertEquals(expected, DeviceUtils.getSign(params));
        // Any other key must change the sign; the key is left as "other" afterwards.
        SdkState.setProductKey("other");
        assertFalse(expected.equals(DeviceUtils.getSign(params)));
    }

    @Test
    public void accountAndPasswordRules() {
        // Names: "player_1" passes, a leading digit fails, 3 characters are too few and 21 too
        // many.
        assertTrue(DeviceUtils.isUserNameCorrect("player_1"));
        assertFalse(DeviceUtils.isUserNameCorrect("1player"));
        assertFalse(DeviceUtils.isUserNameCorrect("abc"));
        assertFalse(DeviceUtils.isUserNameCorrect("abcdefghijklmnopqrstu"));
        // Passwords: 6 characters pass, a space fails, 5 characters are too few.
        assertTrue(DeviceUtils.isPwdCorrect("abc123"));
        assertFalse(DeviceUtils.isPwdCorrect("abc 123"));
        assertFalse(DeviceUtils.isPwdCorrect("abc12"));
    }

    @Test
    public void trackingStoreListsNewestFirstAndDeletesEveryCopy() throws Exception {
        TrackingDataStore store = TrackingDataStore.getInstance();
        store.insert(activity, "first");
        Thread.sleep(5);
        store.insert(activity, "second");
        Thread.sleep(5);
        store.insert(activity, "first");
        assertEquals(Arrays.asList("first", "second", "first"), store.getList(activity));
        // Deleting by value removes both "first" rows.
        store.delete(activity, "first");
        assertEquals(Arrays.asList("second"), store.getList(activity));
    }

    @Test
    public void roleAndOrderSurviveAParcelButTheUidStaysBehind() {
        GameRoleInfo role = new GameRoleInfo();
        role.setServerId("3");
        role.setGameRoleName("Hero");
        role.setGameRoleId("r9");
        role.setUid("u1");
        Parcel parcel = Parcel.obtain();
        // writeToParcel then setDataPosition(0) rewinds, so createFromParcel reads from the start.
        role.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        GameRoleInfo back = GameRoleInfo.CREATOR.createFromParcel(parcel);
        assertEquals("3", back.getServerId());
        assertEquals("r9", back.getGameRoleId());
        // The uid is set but does not come back through the parcel.
        assertNull(back.getUid());

        OrderInfo order = new OrderInfo();
        order.setCount(2);
        order.setAmount(0.99);
        order.setCurrency("USD");
        order.setUserMoney(7.5);
        parcel = Parcel.obtain();
        order.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        OrderInfo orderBack = OrderInfo.CREATOR.createFromParcel(parcel);
        assertEquals(2, orderBack.getCount());
        // Delta 0 demands the doubles come back exactly equal.
        assertEquals(0.99, orderBack.getAmount(), 0);
        assertEquals("USD", orderBack.getCurrency());
        assertEquals(7.5, orderBack.getUserMoney(), 0);
    }
}
