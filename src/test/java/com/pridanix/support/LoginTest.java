/*
 * Drives the login flows of the shell against the stub server: init, guest login, the choice
 * between a stored token, the last login type and the login screen, Facebook and Google sign-in,
 * register, binding a guest and logout. The "data" shared preferences carry state between steps:
 * token, open_id and login, where the tests use 1 for Facebook, 2 for guest, 3 for Google and 0
 * after logout. Tests edit those preferences to steer which path the next login takes. They read
 * SdkState, Adjust.TRACKED, StubServer accounts, toasts and the page's last URL to check the
 * outcome. Server-backed steps are awaited with waitFor or waitForPage.
 */
package com.pridanix.support;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.adjust.sdk.Adjust;
import com.custom.CustomEntry;
import com.facebook.login.LoginManager;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.pridanix.activity.AgreementActivity;
import com.pridanix.activity.LoginActivity;
import com.pridanix.activity.RegistActivity;
import com.pridanix.bean.SdkState;
import com.pridanix.bean.UserSession;
import com.pridanix.util.DeviceUtils;
import com.pridanix.util.FloatView_util;
import com.ptft0820.kovhw.R;

import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import app.callback.LoginNotifier;
import sdk.session.CallbackHub;
import server.StubServer;

/** Init, the page's login, the login screen, register, bind and logout. */
public class LoginTest extends ShellTestBase {

    /**
     * Opens the "data" preferences, where the assertions find token, open_id and the last login
     * type.
     */
    private static SharedPreferences prefs(Activity activity) {
        return activity.getSharedPreferences("data", Context.MODE_PRIVATE);
    }

    /**
     * The decor view is cast to FrameLayout and only its direct children are checked, so a second
     * floating button, or one left after logout, shows as a count other than one or zero.
     */
    private static int floatViews(Activity activity) {
        FrameLayout decor = (FrameLayout) activity.getWindow().getDecorView();
        int count = 0;
        for (int i = 0; i < decor.getChildCount(); i++) {
            count += decor.getChildAt(i) instanceof FloatView_util ? 1 : 0;
        }
        return count;
    }

    @Test
    public void initHandsTheProductSettingsToThePage() throws Exception {
        // Set before the shell starts so the value is in place for init; SdkState is then expected
        // to hold 1.
        product.enableCustom = 1;
        MainActivity activity = startShell();
        initSdk(activity);
        // The settings handed to the page are read from its last callback and then compared with
        // what SdkState holds.
        JSONObject data = callbackData(page(activity));
        assertEquals("login01", data.getString("login_event"));
        assertEquals("googleplay", SdkState.getPayWays().get(0).getPayWay());
        assertEquals(1, SdkState.getEnableCustom());
        assertEquals("en-us", SdkState.getLan());
    }

    @Test
    public void guestLoginFromTheLoginScreenReachesThePage() throws Exception {
        MainActivity activity = startShell();
        initSdk(activity);
        // The page is told once the session is stored.
        LoginNotifier game = CallbackHub.getInstance().getLoginNotifier();
        String[] sessionWhenTold = new String[1];
        CallbackHub.getInstance().setLoginNotifier(new LoginNotifier() {
            public void onSuccess(UserSession session) {
            }

            public void onFailed(String msg, String code) {
            }

            public void onH5Success(String data) {
                // Token and uid are read at the moment the page is told, so they show whether the
                // session was stored before onH5Success ran.
                sessionWhenTold[0] = SdkState.getToken() + " " + SdkState.getUid();
                game.onH5Success(data);
            }
        });
        JSONObject login = guestLogin(activity);
        // Had the page been told before the session was stored, sessionWhenTold would hold old or
        // empty values and differ from the login's.
        assertEquals(login.getString("token") + " " + login.getString("uid"), sessionWhenTold[0]);

        StubServer.Account account = StubServer.account("GUEST", login.getString("open_id"));
        assertEquals(account.uid, login.getString("uid"));
        // A first guest login creates the account, so the action is register and showTipDialog is
        // 1.
        assertEquals("register", login.getString("action"));
        assertEquals(1, login.getInt("showTipDialog"));
        assertEquals(login.getString("token"), prefs(activity).getString("token", ""));
        // 2 is the stored login type for guest, which the auto-login test later relies on.
        assertEquals(2, prefs(activity).getInt("login", 0));
        assertEquals(login.getString("open_id"), prefs(activity).getString("open_id", ""));
        assertEquals(account.nickname, SdkState.getUserName());
        assertEquals(1, SdkState.getIsGuest());
        assertEquals(1, floatViews(activity));
        // Registration is tracked before login: reg01 first, then login01 with the uid as its
        // userid parameter.
        assertEquals("reg01", Adjust.TRACKED.get(0).eventToken);
        assertEquals("login01", Adjust.TRACKED.get(1).eventToken);
        assertEquals(account.uid, Adjust.TRACKED.get(1).callbackParameters.get("userid"));
        // The login screen's showLoginView event reaches the server later, so it is awaited last.
        waitFor("the login screen's event", () -> event("showLoginView") != null);
    }

    @Test
    public void loginOrderIsStoredTokenThenLastTypeThenScreen() throws Exception {
        MainActivity activity = startShell();
        initSdk(activity);
        JSONObject first = guestLogin(activity);
        String firstToken = first.getString("token");

        // A stored token logs in again, without the login screen (only the agreement, not yet
        // agreed to) and without a second floating button.
        callBridge(activity, "login");
        waitFor("token login", () -> page(activity).contains("\"action\":\"login\""));
        assertEquals(first.getString("uid"), callbackData(page(activity)).getString("uid"));
        // A repeat login with a stored token carries no showTipDialog field.
        assertFalse(page(activity).contains("showTipDialog"));
        // The next started activity is the agreement screen, not the login screen.
        assertEquals(AgreementActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertEquals(1, floatViews(activity));

        // No token: the last login type (guest) logs in with the stored open_id.
        prefs(activity).edit().putString("token", "").putInt("login", 2).commit();
        callBridge(activity, "login");
        // The URL must not contain the first token, so the wait only passes once a fresh login has
        // replaced the earlier callback.
        waitFor("guest auto login", () -> page(activity).contains("\"action\":\"login\"") && !page(activity).contains(firstToken));
        assertEquals(first.getString("uid"), callbackData(page(activity)).getString("uid"));

        // Facebook (1) and Google (3) as the last type open their sign-in screens again.
        prefs(activity).edit().putString("token", "").putInt("login", 1).commit();
        callBridge(activity, "login");
        // Only the sign-in intent is checked here; no result is fed back, so neither of these
        // logins completes.
        assertEquals(LoginManager.ACTION, shadowOf(activity).getNextStartedActivityForResult().intent.getAction());
        prefs(activity).edit().putInt("login", 3).commit();
        callBridge(activity, "login");
        assertEquals(GoogleSignIn.ACTION, shadowOf(activity).getNextStartedActivityForResult().intent.getAction());

        // An ended session: -55 toasts and opens the login screen.
        prefs(activity).edit().putString("token", firstToken).commit();
        // Clearing the server's sessions makes the stored token unknown, which must end in a toast
        // containing "expired" and the login screen.
        StubServer.SESSIONS.clear();
        callBridge(activity, "login");
        waitFor("expired token", () -> ShadowToast.getTextOfLatestToast() != null && ShadowToast.getTextOfLatestToast().contains("expired"));
        nextActivity(activity, LoginActivity.class);

        // A finishing activity opens no screen and reports it.
        prefs(activity).edit().putString("token", "").putInt("login", 0).commit();
        // finish() marks the activity as finishing before the login call.
        activity.finish();
        // getNextStartedActivity removes each intent it returns, so this empties the queue of
        // earlier starts.
        while (shadowOf(activity).getNextStartedActivity() != null) {
            // only what this login starts counts
        }
        callBridge(activity, "login");
        assertNull(shadowOf(activity).getNextStartedActivity());
        waitFor("finishing event", () -> event("activityFinishedWhenCallLogin") != null);
    }

    @Test
    public void facebookAndGoogleLoginFromTheScreen() throws Exception {
        MainActivity activity = startShell();
        initSdk(activity);
        callBridge(activity, "login");
        LoginActivity screen = nextActivity(activity, LoginActivity.class);

        // The Facebook button opens a sign-in for result; the result intent carries the user id
        // and token the login then sends to the server.
        screen.findViewById(R.id.fb_login).performClick();
        Intent fbScreen = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(LoginManager.ACTION, fbScreen.getAction());
        shadowOf(screen).receiveResult(fbScreen, Activity.RESULT_OK,
                new Intent().putExtra(LoginManager.EXTRA_USER_ID, "fb100").putExtra(LoginManager.EXTRA_TOKEN, "fbtoken1"));
        waitForPage(activity, "nativeSdkLloginCallback");
        assertEquals("FACEBOOK", callbackData(page(activity)).getString("source"));
        // Facebook login stores type 1, and the stub server now holds a FACEBOOK account for
        // fb100.
        assertEquals(1, prefs(activity).getInt("login", 0));
        assertNotNull(StubServer.account("FACEBOOK", "fb100"));

        // A second login screen is built directly with Robolectric rather than through the bridge.
        LoginActivity second = Robolectric.buildActivity(LoginActivity.class).setup().get();
        second.findViewById(R.id.google_login).performClick();
        Intent googleScreen = shadowOf(second).getNextStartedActivityForResult().intent;
        // The Google sign-in intent must carry this web client id.
        assertEquals("kovhw-web-client.apps.googleusercontent.com", googleScreen.getStringExtra(GoogleSignIn.EXTRA_CLIENT_ID));
        // A cancelled Google screen reaches no server.
        String before = page(activity);
        shadowOf(second).receiveResult(googleScreen, Activity.RESULT_CANCELED, null);
        // Idling the main looper lets any posted work run before the comparison, so an unchanged
        // page means the cancel produced no login.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(before, page(activity));
        shadowOf(second).receiveResult(googleScreen, Activity.RESULT_OK, new Intent().putExtra(GoogleSignIn.EXTRA_ID_TOKEN, "gid1"));
        waitFor("google login", () -> page(activity).contains("\"source\":\"GOOGLE\""));
        // Google login stores type 3, and the server now has a GOOGLE account for gid1.
        assertEquals(3, prefs(activity).getInt("login", 0));
        assertNotNull(StubServer.account("GOOGLE", "gid1"));

        // Logging out of Google completes through its Task on the main thread.
        callBridge(activity, "logout");
        waitForPage(activity, "nativeSdkLogoutCallback");
        // Logout resets the stored type to 0; the -1 default tells a reset apart from a removed
        // key.
        assertEquals(0, prefs(activity).getInt("login", -1));
    }

    @Test
    public void contactOnTheLoginScreenOpensCustomerService() throws Exception {
        MainActivity activity = startShell();
        initSdk(activity);
        callBridge(activity, "login");
        LoginActivity screen = nextActivity(activity, LoginActivity.class);
        screen.findViewById(R.id.contact).performClick();
        // Only initSdk runs before this, with no login, and the request carries the faq page and
        // the device uuid as uid.
        assertEquals("faq", CustomEntry.REQUESTS.get(0).get("page"));
        assertEquals(DeviceUtils.getUuid(screen), CustomEntry.REQUESTS.get(0).get("uid"));
    }

    @Test
    public void registerChecksTheRulesThenMakesAnAccount() throws Exception {
        MainActivity activity = startShell();
        initSdk(activity);
        callBridge(activity, "login");
        LoginActivity screen = nextActivity(activity, LoginActivity.class);
        screen.findViewById(R.id.regist).performClick();
        // The login screen finishes as it opens the register screen.
        assertTrue(screen.isFinishing());
        RegistActivity regist = nextActivity(screen, RegistActivity.class);
        ((EditText) regist.findViewById(R.id.regist_account_edit)).setText("1player");
        ((EditText) regist.findViewById(R.id.regist_pwd_edit)).setText("secret12");
        regist.findViewById(R.id.regist_btn).performClick();
        // The name 1player is refused with the format toast; player_one below is accepted.
        assertEquals("账号格式不对", ShadowToast.getTextOfLatestToast());

        ((EditText) regist.findViewById(R.id.regist_account_edit)).setText("player_one");
        regist.findViewById(R.id.regist_btn).performClick();
        waitForPage(activity, "nativeSdkLloginCallback");
        JSONObject login = callbackData(page(activity));
        assertEquals("DEFAULT", login.getString("source"));
        assertEquals("player_one", login.getString("open_id"));
        // The server stores the MD5 of the typed password, so the expected value is computed
        // through DeviceUtils.getMD5.
        assertEquals(DeviceUtils.getMD5("secret12"), StubServer.account("DEFAULT", "player_one").password);
        assertTrue(regist.isFinishing());

        // The register's login handler logs out; the guest button then logs the account in again.
        callBridge(activity, "logout");
        waitForPage(activity, "nativeSdkLogoutCallback");
        assertEquals(login.getString("uid"), guestLogin(activity).getString("uid"));

        // The same name again: the server's refusal is shown.
        RegistActivity again = Robolectric.buildActivity(RegistActivity.class).setup().get();
        ((EditText) again.findViewById(R.id.regist_account_edit)).setText("player_one");
        ((EditText) again.findViewById(R.id.regist_pwd_edit)).setText("other123");
        again.findViewById(R.id.regist_btn).performClick();
        // The toast shows the server's own message, and the register screen stays open.
        waitFor("refusal", () -> "the account name is taken".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(again.isFinishing());
    }

    @Test
    public void bindAGuestToFacebookOrGoogle() throws Exception {
        MainActivity activity = startShell();
        initSdk(activity);
        // The guest's open_id is what each bind call sends.
        String guest = guestLogin(activity).getString("open_id");

        callBridge(activity, "bind", "{\"open_id\":\"" + guest + "\",\"type\":\"facebook\"}");
        Intent fbScreen = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(fbScreen, Activity.RESULT_OK,
                new Intent().putExtra(LoginManager.EXTRA_USER_ID, "fb200").putExtra(LoginManager.EXTRA_TOKEN, "fbtoken2"));
        // bindCallback(0) means the bind succeeded; the page URL must equal it exactly.
        waitFor("bind callback", () -> page(activity).equals("javascript:bindCallback(0)"));
        // After the bind the FACEBOOK account is no longer a guest.
        assertEquals(0, StubServer.account("FACEBOOK", "fb200").isGuest);

        // A second guest cannot take that Facebook account, but can bind to Google.
        prefs(activity).edit().putString("token", "").putInt("login", 0).putString("open_id", "").commit();
        String other = guestLogin(activity).getString("open_id");
        callBridge(activity, "bind", "{\"open_id\":\"" + other + "\",\"type\":\"facebook\"}");
        fbScreen = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(fbScreen, Activity.RESULT_OK,
                new Intent().putExtra(LoginManager.EXTRA_USER_ID, "fb200").putExtra(LoginManager.EXTRA_TOKEN, "fbtoken3"));
        // fb200 is already bound to the first guest, so the server refuses and the page gets
        // bindCallback(1).
        waitFor("bind refused", () -> page(activity).equals("javascript:bindCallback(1)"));

        callBridge(activity, "bind", "{\"open_id\":\"" + other + "\",\"type\":\"google\"}");
        Intent googleScreen = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(googleScreen, Activity.RESULT_OK, new Intent().putExtra(GoogleSignIn.EXTRA_ID_TOKEN, "gid2"));
        waitFor("google bind", () -> page(activity).equals("javascript:bindCallback(0)"));
        assertEquals(0, StubServer.account("GOOGLE", "gid2").isGuest);

        // The server out of reach: the bind fails.
        callBridge(activity, "bind", "{\"open_id\":\"" + other + "\",\"type\":\"google\"}");
        googleScreen = shadowOf(activity).getNextStartedActivityForResult().intent;
        // The server stops only after the Google screen has opened, so the failure comes from the
        // bind request itself; start in finally keeps the server for later tests.
        StubServer.stop();
        try {
            shadowOf(activity).receiveResult(googleScreen, Activity.RESULT_OK, new Intent().putExtra(GoogleSignIn.EXTRA_ID_TOKEN, "gid3"));
            waitFor("bind failed", () -> page(activity).equals("javascript:bindCallback(1)"));
        } finally {
            StubServer.start();
        }
    }

    @Test
    public void logoutEndsTheSessionAndTellsThePage() throws Exception {
        MainActivity activity = startShell();
        initSdk(activity);
        String token = guestLogin(activity).getString("token");
        assertEquals(1, floatViews(activity));

        callBridge(activity, "logout");
        waitForPage(activity, "nativeSdkLogoutCallback");
        // The token no longer has a session on the stub server.
        assertNull(StubServer.SESSIONS.get(token));
        assertEquals(0, floatViews(activity));
        // The "x" default tells a stored empty token apart from a removed key.
        assertEquals("", prefs(activity).getString("token", "x"));
        assertEquals(0, prefs(activity).getInt("login", -1));
    }
}
