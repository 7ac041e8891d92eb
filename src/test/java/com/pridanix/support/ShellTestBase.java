package com.pridanix.support;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.provider.Settings;
import android.webkit.WebView;
import android.widget.FrameLayout;

import org.robolectric.RuntimeEnvironment;

import com.ptft0820.kovhw.R;

import java.lang.reflect.Method;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;

import com.adjust.sdk.Adjust;
import com.custom.CustomEntry;
import com.pridanix.activity.LoginActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.shadows.ShadowDialog;

import server.StubServer;

/**
 * The host of the shell's tests: the server stand-in on this machine, a device with a network and
 * an android_id, the shell started from MainActivity, and the page's part (the bridge's calls).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ShellTestBase {
    /**
     * startHost registers these on the stub server and initSdk sends them, so both must match.
     */
    protected static final String PRODUCT = "kovhw";
    protected static final String KEY = "test-product-key";
    protected StubServer.Product product;

    @Before
    public void startHost() throws Exception {
        // The server starts first because the product is added to it; EVENTS, TRACKED and REQUESTS
        // are static and are cleared so one test's records don't reach the next.
        StubServer.start();
        StubServer.EVENTS.clear();
        Adjust.TRACKED.clear();
        CustomEntry.REQUESTS.clear();
        product = StubServer.addProduct(PRODUCT, KEY);
        // Google Play is the only pay way offered to the shell.
        product.payWays = new JSONArray("[{\"pay_way\":\"googleplay\",\"name\":\"Google Play\",\"type\":\"google\"}]");
        product.loginEvent = "login01";
        product.registerEvent = "reg01";
        Context context = RuntimeEnvironment.getApplication();
        // Gives the device a fixed android_id.
        Settings.System.putString(context.getContentResolver(), "android_id", "a1b2c3d4e5f60708");
        setNetwork(true);
    }

    protected static void setNetwork(boolean connected) {
        ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        // When disconnected, the active network is null; the per-type wifi entry set earlier is
        // left as it was.
        NetworkInfo wifi = connected ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null;
        shadowOf(cm).setActiveNetworkInfo(wifi);
        if (wifi != null) {
            shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
        }
    }

    /** Idles the main looper until the condition holds, as answers come from request threads. */
    protected static void waitFor(String what, BooleanSupplier condition) {
        // A 15 s wall-clock deadline, polled every 15 ms; the condition is checked once more after
        // the deadline, so a late success still passes and a failure names what was awaited.
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            // Runs main-looper tasks posted by request threads before the condition is checked.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(15);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        assertTrue("timed out waiting for " + what, condition.getAsBoolean());
    }

    /** Launches the shell and waits until the game page is loaded with the bridge. */
    protected MainActivity startShell() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        waitFor("the game page", () -> webView(activity) != null);
        // Advances the main looper 1.1 s so tasks delayed up to that long have run before the test
        // goes on.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(1100));
        return activity;
    }

    protected static WebView webView(Activity activity) {
        FrameLayout frame = activity.findViewById(R.id.framelayout);
        // The page is the frame's first child; null until it is added.
        return frame.getChildCount() == 0 ? null : (WebView) frame.getChildAt(0);
    }

    /** The last URL the app loaded into the page: the game page, or a javascript: callback. */
    protected static String page(Activity activity) {
        return shadowOf(webView(activity)).getLastLoadedUrl();
    }

    protected static Object bridge(Activity activity) {
        return shadowOf(webView(activity)).getJavascriptInterface("PridaNix");
    }

    /** Calls a bridge method as the page does. */
    protected static Object callBridge(Activity activity, String method, Object... args) throws Exception {
        Object bridge = bridge(activity);
        // Methods are matched by name and argument count only, and the first match wins;
        // getMethods lists public methods only.
        for (Method m : bridge.getClass().getMethods()) {
            if (m.getName().equals(method) && m.getParameterCount() == args.length) {
                m.setAccessible(true);
                return m.invoke(bridge, args);
            }
        }
        throw new NoSuchMethodException(method);
    }

    /** The page's init with the test product; waits for nativeSdkInitCallback. */
    protected void initSdk(MainActivity activity) throws Exception {
        callBridge(activity, "init", "{\"productCode\":\"" + PRODUCT + "\",\"productKey\":\"" + KEY + "\",\"gameCode\":\"g1\"}");
        // Callbacks reach the page as javascript: URLs, so the last loaded URL shows which ran.
        waitFor("init callback", () -> page(activity).startsWith("javascript:nativeSdkInitCallback"));
    }

    /** The activity that the given one started last, built and shown. */
    protected static <T extends Activity> T nextActivity(Activity from, Class<T> type) {
        android.content.Intent intent = shadowOf(from).getNextStartedActivity();
        // Takes the intent off the started queue, so each call sees the next one; fails if it is
        // not the expected class.
        assertTrue("started " + intent, intent != null && intent.getComponent().getClassName().equals(type.getName()));
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The JSON the app handed to a page callback such as nativeSdkLloginCallback('...'). */
    protected static JSONObject callbackData(String url) throws Exception {
        // Takes the text between the first "('" and the last "')"; e.g. javascript:cb('{"a":1}')
        // gives {"a":1}.
        return new JSONObject(url.substring(url.indexOf("('") + 2, url.lastIndexOf("')")));
    }

    protected static void waitForPage(Activity activity, String callback) {
        waitFor(callback, () -> page(activity).startsWith("javascript:" + callback));
    }

    /** A new guest: the page's login, the login screen's guest button and its confirm. */
    protected JSONObject guestLogin(MainActivity activity) throws Exception {
        callBridge(activity, "login");
        LoginActivity login = nextActivity(activity, LoginActivity.class);
        login.findViewById(R.id.guest_login).performClick();
        // The guest choice asks for confirmation in a dialog; delete_sure is its confirm button.
        ShadowDialog.getLatestDialog().findViewById(R.id.delete_sure).performClick();
        waitForPage(activity, "nativeSdkLloginCallback");
        return callbackData(page(activity));
    }

    /** The event of that name that the tracking server received, or null. */
    protected static JSONObject event(String name) {
        // First event of that name in arrival order; optString gives "" for events with no name.
        for (JSONObject event : StubServer.EVENTS) {
            if (event.optString("event").equals(name)) {
                return event;
            }
        }
        return null;
    }
}
