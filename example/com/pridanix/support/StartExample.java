package com.pridanix.support;

import java.io.OutputStream;
import java.io.PrintStream;

import org.junit.Test;

/**
 * The start: MainActivity launched under Robolectric with the server stand-in, then the page's
 * part (init, login) and a user's (the guest button and its confirm). Prints what the app loads
 * into the page; asserts nothing. Run with: mvn -B -q -Pstart clean test
 */
public class StartExample extends ShellTestBase {

    @Test
    public void start() throws Exception {
        // The real stdout is kept so the page lines still print while System.out is silenced. The
        // finally block restores it so later tests print again.
        PrintStream console = System.out;
        // The app's own chatter (HttpUtil lists the system properties on every POST) stays quiet.
        System.setOut(new PrintStream(OutputStream.nullOutputStream()));
        try {
            MainActivity activity = startShell();
            console.println("page <- " + page(activity));
            initSdk(activity);
            console.println("page <- " + page(activity));
            guestLogin(activity);
            console.println("page <- " + page(activity));
        } finally {
            System.setOut(console);
        }
    }
}
