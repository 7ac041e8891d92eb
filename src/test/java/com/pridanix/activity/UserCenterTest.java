/*
 * Drives a logged-in game shell under Robolectric through the floating button, the user center and
 * its subscreens, and the agreement screen. It checks screen text, toasts, account_table rows,
 * SdkState and StubServer's stored accounts and sessions. Every test starts with loggedInGuest,
 * which starts the shell, inits the SDK and logs in as a guest. Screens are reached by clicking
 * views and taking the next started activity. Server-backed results are awaited with waitFor
 * rather than asserted right after a click.
 */
package com.pridanix.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.custom.CustomEntry;
import com.pridanix.bean.SdkState;
import com.pridanix.support.MainActivity;
import com.pridanix.support.ShellTestBase;
import com.pridanix.util.DeviceUtils;
import com.pridanix.util.FloatView_util;
import com.ptft0820.kovhw.R;

import java.time.Duration;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import app.database.AccountDbHelper;
import server.StubServer;

/** The floating account button, the user center and the agreement screen. */
public class UserCenterTest extends ShellTestBase {
    private MainActivity game;
    /**
     * The guest login answer; the tests read its uid, nickname, token and open_id.
     */
    private JSONObject login;

    private void loggedInGuest() throws Exception {
        game = startShell();
        initSdk(game);
        login = guestLogin(game);
    }

    /**
     * Same direct-child scan as showFloatView; returns null once logout has removed the button.
     */
    private FloatView_util floatView() {
        FrameLayout decor = (FrameLayout) game.getWindow().getDecorView();
        for (int i = 0; i < decor.getChildCount(); i++) {
            if (decor.getChildAt(i) instanceof FloatView_util) {
                return (FloatView_util) decor.getChildAt(i);
            }
        }
        return null;
    }

    private UserCenterActivity openUserCenter() {
        FloatView_util button = floatView();
        // The icon click opens the menu, and its account item starts the user center.
        button.findViewById(R.id.whale_float_view_icon_imageView).performClick();
        button.findViewById(R.id.tv_account).performClick();
        return nextActivity(game, UserCenterActivity.class);
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * The column name is pasted into the query text, so pass only a column name. The result is
     * null when no row has that id or when the value is null.
     */
    private String accountRow(String id, String column) {
        SQLiteDatabase db = new AccountDbHelper(game).getReadableDatabase();
        Cursor cursor = db.rawQuery("select " + column + " from account_table where id = ?", new String[]{id});
        String value = cursor.moveToFirst() ? cursor.getString(0) : null;
        cursor.close();
        return value;
    }

    @Test
    public void floatingButtonShowsItsMenuThenHidesToAHalfLogo() throws Exception {
        loggedInGuest();
        FloatView_util button = floatView();
        assertEquals(View.VISIBLE, button.getVisibility());
        View menu = button.findViewById(R.id.ll_menu);
        button.findViewById(R.id.whale_float_view_icon_imageView).performClick();
        assertEquals(View.VISIBLE, menu.getVisibility());
        // The menu hides after three idle seconds; after three more, the icon shows the half logo.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(View.GONE, menu.getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(R.drawable.qg_float_view_logo_half_left,
                shadowOf(((android.widget.ImageView) button.findViewById(R.id.whale_float_view_icon_imageView)).getDrawable()).getCreatedFromResId());

        // Feedback: the tip while customer service is off, the desk once it is on.
        button.findViewById(R.id.tv_feedback).performClick();
        // While enable_custom is off, feedback only shows a tip; with it set to 1, the request
        // that reaches CustomEntry carries the logged-in uid.
        assertEquals(game.getString(R.string.custom_tip), ShadowToast.getTextOfLatestToast());
        SdkState.setEnableCustom(1);
        button.findViewById(R.id.tv_feedback).performClick();
        assertEquals(login.getString("uid"), CustomEntry.REQUESTS.get(0).get("uid"));
    }

    @Test
    public void aGuestSetsAUserNameThenChangesThePassword() throws Exception {
        loggedInGuest();
        // The id of the guest's row in account_table.
        String guestId = SdkState.getId();
        assertEquals(login.getString("uid"), accountRow(guestId, "uid"));
        UserCenterActivity center = openUserCenter();
        assertEquals(login.getString("nickname"), text(center, R.id.account_text));
        // The version label shows V followed by the version string that init sends.
        assertEquals("V1.3.7", text(center, R.id.version));
        assertEquals(center.getString(R.string.setusername), text(center, R.id.account_set_text));

        center.findViewById(R.id.account_set).performClick();
        SetUsernameActivity setName = nextActivity(center, SetUsernameActivity.class);
        type(setName, R.id.set_account_edit, "hero_one");
        type(setName, R.id.set_pwd_edit, "abc12345");
        // Mismatched confirmation only shows a toast and sends nothing, so the same screen can be
        // retried.
        type(setName, R.id.set_pwd_edit_sure, "abc12399");
        setName.findViewById(R.id.set_commit).performClick();
        assertEquals("两次输入密码不一致", ShadowToast.getTextOfLatestToast());
        type(setName, R.id.set_pwd_edit_sure, "abc12345");
        setName.findViewById(R.id.set_commit).performClick();
        // The commit goes to the server, so the test waits until the screen finishes.
        waitFor("user name set", setName::isFinishing);
        assertEquals("hero_one", SdkState.getUserName());
        assertEquals(0, SdkState.getIsGuest());
        assertEquals("DEFAULT", StubServer.account("DEFAULT", "hero_one").source);
        // The guest row is gone. The new row's id is the user name followed by its source, so
        // "hero_one" + "DEFAULT" becomes "hero_oneDEFAULT", and it holds the MD5 of the password.
        assertEquals(null, accountRow(guestId, "uid"));
        assertEquals(DeviceUtils.getMD5("abc12345"), accountRow("hero_oneDEFAULT", "password"));

        UserCenterActivity again = openUserCenter();
        // Once the account has a user name, the same button leads to the password change.
        assertEquals(again.getString(R.string.modify_pwd), text(again, R.id.account_set_text));
        again.findViewById(R.id.account_set).performClick();
        ModifyActivity modify = nextActivity(again, ModifyActivity.class);
        type(modify, R.id.old_pwd_edit, "wrong999");
        type(modify, R.id.new_pwd_edit, "newpass77");
        type(modify, R.id.sure_pwd_edit, "newpass77");
        modify.findViewById(R.id.modify_commit).performClick();
        // A wrong old password shows the server's refusal as a toast and leaves the screen open
        // for another try.
        waitFor("refusal", () -> "wrong password".equals(ShadowToast.getTextOfLatestToast()));
        type(modify, R.id.old_pwd_edit, "abc12345");
        modify.findViewById(R.id.modify_commit).performClick();
        waitFor("password changed", modify::isFinishing);
        // The new password is checked as an MD5 hash on the server account and in the local row.
        assertEquals(DeviceUtils.getMD5("newpass77"), StubServer.account("DEFAULT", "hero_one").password);
        assertEquals(DeviceUtils.getMD5("newpass77"), accountRow("hero_oneDEFAULT", "password"));
    }

    @Test
    public void identityAgreementPageAndLogoutFromTheUserCenter() throws Exception {
        loggedInGuest();
        UserCenterActivity center = openUserCenter();
        // The identity row is visible until an identity is submitted, and hidden when the center
        // is opened again.
        assertEquals(View.VISIBLE, center.findViewById(R.id.identify_rl).getVisibility());
        center.findViewById(R.id.identify_not).performClick();
        IdentifyActivity identify = nextActivity(center, IdentifyActivity.class);
        type(identify, R.id.identify_realname_edit, "Li Lei");
        type(identify, R.id.identify_no_edit, "110101199003070000");
        identify.findViewById(R.id.commit_btn).performClick();
        waitFor("identity stored", identify::isFinishing);
        // Guest accounts are kept on the server under source GUEST and the login's open_id.
        StubServer.Account account = StubServer.account("GUEST", login.getString("open_id"));
        assertEquals("Li Lei", account.realname);
        assertEquals("110101199003070000", SdkState.getIdentity());

        UserCenterActivity second = openUserCenter();
        assertEquals(View.GONE, second.findViewById(R.id.identify_rl).getVisibility());
        second.findViewById(R.id.user_protocal).performClick();
        ProtocalActivity protocol = nextActivity(second, ProtocalActivity.class);
        assertEquals("https://sdk.host.example/agreement.html",
                shadowOf((android.webkit.WebView) protocol.findViewById(R.id.protocal_webview)).getLastLoadedUrl());

        second.findViewById(R.id.exit_login).performClick();
        // Logout reaches the page as a nativeSdkLogoutCallback call, removes the token's server
        // session and takes the floating button away.
        waitFor("logout callback", () -> page(game).startsWith("javascript:nativeSdkLogoutCallback"));
        assertTrue(StubServer.SESSIONS.get(login.getString("token")) == null);
        assertEquals(null, floatView());
    }

    @Test
    public void agreeingMarksTheAccountRejectingOnlyTips() throws Exception {
        loggedInGuest();
        // Guest login starts the agreement screen before the button appears.
        AgreementActivity agreement = nextActivity(game, AgreementActivity.class);
        agreement.findViewById(R.id.agree_reject).performClick();
        assertEquals(agreement.getString(R.string.agree_tip), ShadowToast.getTextOfLatestToast());
        assertFalse(agreement.isFinishing());
        assertEquals(null, accountRow(SdkState.getId(), "agree"));
        agreement.findViewById(R.id.agree_agree).performClick();
        // Agreeing writes "1" into the row's agree column, closes the screen and then shows the
        // floating button.
        assertEquals("1", accountRow(SdkState.getId(), "agree"));
        assertTrue(agreement.isFinishing());
        assertNotNull(floatView());

        // The same account logs in again: no agreement screen.
        callBridge(game, "login");
        waitFor("token login", () -> page(game).contains("\"action\":\"login\""));
        // The second login reads agreement 1 from the account, so no new activity is started.
        assertEquals(1, SdkState.getAgreement());
        assertNull(shadowOf(game).getNextStartedActivity());
    }
}
