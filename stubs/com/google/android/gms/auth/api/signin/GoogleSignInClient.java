/*
 * Stand-in for Google sign-in: the sign-in screen's intent, and sign-out, which the stand-in
 * completes at once since it keeps no signed-in state.
 */
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.tasks.Task;

public class GoogleSignInClient {
    private final GoogleSignInOptions options;

    GoogleSignInClient(GoogleSignInOptions options) {
        this.options = options;
    }

    public Intent getSignInIntent() {
        return new Intent(GoogleSignIn.ACTION)
                .putExtra(GoogleSignIn.EXTRA_CLIENT_ID, options.serverClientId)
                .putExtra("email", options.email);
    }

    public Task<Void> signOut() {
        return new Task<>(null, null);
    }
}
