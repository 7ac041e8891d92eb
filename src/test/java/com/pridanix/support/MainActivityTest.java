/*
 * Checks the shell activity itself: the game page URL and WebView settings, the offline network
 * tip and its retry through wireless settings, the update tip for a newer version, the device-info
 * JSON, customer service, links, Facebook share and the exit dialog. Most tests start through
 * startShell. The offline and update tests build MainActivity directly, so the start can stop
 * before the page loads. Results are read from started intents, the latest dialog or toast,
 * CustomEntry.REQUESTS and the page's current URL.
 */
package com.pridanix.support;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.custom.CustomEntry;
import com.facebook.share.widget.ShareDialog;
import com.pridanix.bean.SdkState;
import com.ptft0820.kovhw.R;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import sdk.ui.dialog.ExitDialog;
import sdk.ui.dialog.NetworkTipDialog;
import server.StubServer;

/** The start, device info, customer service, links, share and exit. */
public class MainActivityTest extends ShellTestBase {

    @Test
    public void startLoadsTheGamePageWithTheBridge() throws Exception {
        MainActivity activity = startShell();
        // lang, product_code and t are appended to the game page; only the prefix is fixed, so the
        // t value is not checked, and the page itself is the failure message.
        assertTrue(page(activity), page(activity).startsWith(product.gamePage + "?lang=en-us&product_code=kovhw&t="));
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, webView(activity).getSettings().getMixedContentMode());
        callBridge(activity, "h5init");
        // h5init must hide the splash image, and the progress bar along with it.
        waitFor("splash hidden", () -> activity.findViewById(R.id.iv).getVisibility() == View.GONE);
        assertEquals(View.GONE, activity.findViewById(R.id.progressbar).getVisibility());
    }

    @Test
    public void offlineStartShowsTheNetworkTipUntilANetworkIsBack() throws Exception {
        // Offline: the app-info server can't be reached.
        setNetwork(false);
        // Both the reported network and the app-info server are off, so the start cannot get the
        // app info.
        StubServer.stop();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Dialog tip = ShadowDialog.getLatestDialog();
        assertEquals("TIPS", ((TextView) tip.findViewById(R.id.tip_title)).getText().toString());
        tip.findViewById(R.id.network_sure).performClick();
        // The tip's confirm button opens the wireless settings for a result.
        Intent settings = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_WIRELESS_SETTINGS, settings.getAction());
        // Sleeping and idling lets any late start work run, and the WebView must still be absent
        // while offline.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(webView(activity));

        // Back from the settings still offline: the check runs again.
        shadowOf(activity).receiveResult(settings, Activity.RESULT_CANCELED, null);
        Dialog again = ShadowDialog.getLatestDialog();
        assertTrue(again != tip && again.isShowing());

        // Back with the network: the app info is asked and the page loads.
        again.findViewById(R.id.network_sure).performClick();
        settings = shadowOf(activity).getNextStartedActivityForResult().intent;
        // Server and network come back before the result is delivered, so the retry can fetch the
        // app info and create the WebView.
        StubServer.start();
        setNetwork(true);
        shadowOf(activity).receiveResult(settings, Activity.RESULT_OK, null);
        waitFor("the game page", () -> webView(activity) != null);
        // The main looper is advanced by 1100 ms, after which the page URL must start with the
        // game page.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(1100));
        assertTrue(page(activity), page(activity).startsWith(product.gamePage));

        // An app without meta-data keeps the tip's own texts.
        shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName()).applicationInfo.metaData = null;
        NetworkTipDialog plain = new NetworkTipDialog(activity, R.style.whale_dialog, () -> { });
        assertEquals(activity.getString(R.string.tips), ((TextView) plain.findViewById(R.id.tip_title)).getText().toString());
    }

    @Test
    public void aNewerVersionAsksForTheUpdateInsteadOfThePage() throws Exception {
        // 1.4.0 is above the 1.3.7 that device info reports, so the update tip is expected instead
        // of the page.
        product.latestVersion = "1.4.0";
        product.storeUrl = "market://details?id=com.ptft0820.kovhw";
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor("the update tip", () -> ShadowDialog.getLatestDialog() != null);
        TipDialog tip = (TipDialog) ShadowDialog.getLatestDialog();
        // setTips replaces the tip's text, which must show in the tip_text view.
        tip.setTips("Version 1.4.0 is out.");
        assertEquals("Version 1.4.0 is out.", ((TextView) tip.findViewById(R.id.tip_text)).getText().toString());
        // Confirming opens the store URL with a VIEW intent bound to the com.android.vending
        // package.
        tip.findViewById(R.id.tip_sure).performClick();
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals(product.storeUrl, store.getDataString());
        assertEquals("com.android.vending", store.getPackage());
        assertNull(webView(activity));
    }

    @Test
    public void deviceInfoIsAJsonOfTheDevicesValues() throws Exception {
        MainActivity activity = startShell();
        // getDeviceInfo returns the JSON string directly, with no wait.
        JSONObject info = new JSONObject((String) callBridge(activity, "getDeviceInfo"));
        assertEquals("a1b2c3d4e5f60708", info.getString("androidid"));
        assertEquals("com.ptft0820.kovhw", info.getString("package_name"));
        assertEquals("1.3.7", info.getString("version"));
        assertEquals("default", info.getString("channel"));
        assertEquals("wifi", info.getString("network"));
    }

    @Test
    public void customerServiceGetsTheUserAndRoleFields() throws Exception {
        MainActivity activity = startShell();
        // h5InitSuccess must initialize CustomEntry before any customer-service request.
        callBridge(activity, "h5InitSuccess", "{}");
        assertTrue(CustomEntry.getInstance(activity).initialized);
        // h5CallCustom is called in two forms: one JSON string, recorded with page faq, and seven
        // separate values, recorded with page custom.
        callBridge(activity, "h5CallCustom", "{\"uid\":\"7\",\"account\":\"acc\",\"rolename\":\"Hero\",\"game\":\"g1\",\"serverid\":3,\"viplevel\":2,\"rolelevel\":40}");
        callBridge(activity, "h5CallCustom", "8", "acc2", "Mage", "g1", 4, 1, 12);
        assertEquals("{page=faq, uid=7, account=acc, rolename=Hero, game=g1, serverid=3, viplevel=2, rolelevel=40}", CustomEntry.REQUESTS.get(0).toString());
        assertEquals("{page=custom, uid=8, account=acc2, rolename=Mage, game=g1, serverid=4, viplevel=1, rolelevel=12}", CustomEntry.REQUESTS.get(1).toString());
    }

    @Test
    public void linksOpenTheFacebookAppElseTheBrowser() throws Exception {
        MainActivity activity = startShell();
        // A plain link opens through an outside VIEW intent with the same URL.
        callBridge(activity, "showPackageViews", "https://game.example/news");
        assertEquals("https://game.example/news", shadowOf(activity).getNextStartedActivity().getDataString());
        callBridge(activity, "callFBFansPage", "{\"facebook_homepage\":\"https://www.facebook.com/game\"}");
        assertEquals("https://www.facebook.com/game", shadowOf(activity).getNextStartedActivity().getDataString());

        // A link of the game page's origin loads in the page; another origin opens in the browser.
        WebViewClient client = shadowOf(webView(activity)).getWebViewClient();
        client.shouldOverrideUrlLoading(webView(activity), "https://sdk.host.example/game/shop.html");
        assertEquals("https://sdk.host.example/game/shop.html", page(activity));
        client.shouldOverrideUrlLoading(webView(activity), "https://other.example/page");
        // The page stays on the shop URL while the other origin goes to an outside intent.
        assertEquals("https://sdk.host.example/game/shop.html", page(activity));
        assertEquals("https://other.example/page", shadowOf(activity).getNextStartedActivity().getDataString());

        callBridge(activity, "callFBVipPage", "{\"facebook_vipId\":\"321\"}");
        assertEquals("https://www.facebook.com/321/", shadowOf(activity).getNextStartedActivity().getDataString());
        PackageInfo facebook = new PackageInfo();
        facebook.packageName = "com.facebook.katana";
        shadowOf(activity.getPackageManager()).installPackage(facebook);
        callBridge(activity, "callFBVipPage", "{\"facebook_vipId\":\"321\"}");
        assertEquals("fb://profile/321", shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void shareToFacebookAnswersThePage() throws Exception {
        MainActivity activity = startShell();
        callBridge(activity, "shareToFacebook", "https://game.example/invite");
        Intent share = shadowOf(activity).getNextStartedActivityForResult().intent;
        // The shared link is passed in the share dialog intent.
        assertEquals("https://game.example/invite", share.getStringExtra(ShareDialog.EXTRA_LINK));
        shadowOf(activity).receiveResult(share, Activity.RESULT_OK, new Intent());
        // The same share intent is answered twice: RESULT_OK gives shareCallback(true),
        // RESULT_CANCELED gives shareCallback(false).
        assertEquals("javascript:shareCallback(true)", page(activity));
        shadowOf(activity).receiveResult(share, Activity.RESULT_CANCELED, null);
        assertEquals("javascript:shareCallback(false)", page(activity));
    }

    @Test
    public void backKeyAsksThenExits() throws Exception {
        MainActivity activity = startShell();
        // With en-us the exit dialog's confirm button reads Exit.
        SdkState.setLan("en-us");
        activity.onBackPressed();
        Dialog exit = ShadowDialog.getLatestDialog();
        assertTrue(exit instanceof ExitDialog);
        assertEquals("Exit", ((TextView) exit.findViewById(R.id.exit_sure)).getText().toString());
        exit.findViewById(R.id.exit_sure).performClick();
        // The main looper is idled before the activity is checked for finishing.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());

        // Other languages keep the layout's own texts.
        SdkState.setLan("zh-cn");
        ExitDialog other = new ExitDialog(activity, R.style.whale_dialog);
        assertEquals("Quit", ((TextView) other.findViewById(R.id.exit_sure)).getText().toString());
    }
}
