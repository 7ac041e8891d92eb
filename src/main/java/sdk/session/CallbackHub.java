/*
 * Process-wide registry holding one listener of each callback type, so one part of the SDK can
 * register a listener and another can fetch it later. The single instance is created lazily under
 * LOCK. Every field starts null and changes only through its plain, unsynchronized setter. A
 * getter returns null until its setter runs, and a later set replaces the earlier listener.
 */
package sdk.session;

import app.callback.AuthCallback;
import app.callback.LoginNotifier;
import app.callback.LogoutCallback;
import app.callback.Marker;
import app.callback.SuccessCallback;
import app.callback.SwitchAccountNotifier;
import app.callback.TokenCallback;

public class CallbackHub {
    private AuthCallback bindNotifier;
    private SuccessCallback exitNotifier;
    private TokenCallback initNotifier;
    private LoginNotifier loginNotifier;
    private LogoutCallback logoutNotifier;
    private Marker payNotifier;
    private SwitchAccountNotifier switchAccountNotifier;

    /**
     * An empty array used only as the monitor object for creating the singleton.
     */
    private static byte[] LOCK = new byte[0];
    /**
     * volatile makes a fully built instance visible to threads that skip the lock. Because the
     * field is public, code can also assign it directly without going through getInstance.
     */
    public static volatile CallbackHub instance = null;

    //静态工厂方法
    public static CallbackHub getInstance() {
        // The unlocked check avoids taking the lock once the instance exists. The second check
        // inside the lock stops two threads that both saw null from each creating an instance.
        if (instance == null) {
            synchronized (LOCK) {
                if (instance == null) {
                    instance = new CallbackHub();
                }
            }
        }
        return instance;
    }

    public AuthCallback getBindNotifier() {
        return this.bindNotifier;
    }

    public SuccessCallback getExitNotifier() {
        return this.exitNotifier;
    }

    public LoginNotifier getLoginNotifier() {
        return this.loginNotifier;
    }

    public LogoutCallback getLogoutNotifier() {
        return this.logoutNotifier;
    }

    public Marker getPayNotifier() {
        return this.payNotifier;
    }

    public SwitchAccountNotifier getSwitchAccountNotifier() {
        return this.switchAccountNotifier;
    }

    public TokenCallback getInitNotifier() {
        return this.initNotifier;
    }

    public void setBindNotifier(AuthCallback bindNotifier) {
        this.bindNotifier = bindNotifier;
    }

    public void setExitNotifier(SuccessCallback exitNotifier) {
        this.exitNotifier = exitNotifier;
    }

    public void setInitNotifier(TokenCallback initNotifier) {
        this.initNotifier = initNotifier;
    }

    public void setLoginNotifier(LoginNotifier loginNotifier) {
        this.loginNotifier = loginNotifier;
    }

    public void setLogoutNotifier(LogoutCallback logoutNotifier) {
        this.logoutNotifier = logoutNotifier;
    }

    public void setPayNotifier(Marker payNotifier) {
        this.payNotifier = payNotifier;
    }

    public void setSwitchAccountNotifier(SwitchAccountNotifier switchAccountNotifier) {
        this.switchAccountNotifier = switchAccountNotifier;
    }
}
