package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

/** Stand-in for Google Play services' com.google.android.gms.auth.api.signin.GoogleSignInClient over the local account. */
public final class GoogleSignInClient {
    GoogleSignInClient() {
    }

    /** The sign-in screen's intent; it already names the local account that signs in. */
    public Intent getSignInIntent() {
        // The name falls back to Player when user.name is unset; the SDK's intent instead shows an
        // account picker and carries no account.
        return new Intent("com.google.android.gms.auth.GOOGLE_SIGN_IN")
                .putExtra(GoogleSignIn.EXTRA_ACCOUNT, System.getProperty("user.name", "Player"));
    }

    /** Succeeds with the signed-in account; fails with SIGN_IN_REQUIRED (4) while signed out. */
    public Task<GoogleSignInAccount> silentSignIn() {
        synchronized (GoogleSignIn.class) {
            if (GoogleSignIn.signedInAccount == null) {
                return Tasks.forException(new ApiException(new Status(4, "Sign in required")));
            }
            return Tasks.forResult(GoogleSignIn.signedInAccount);
        }
    }

    public Task<Void> signOut() {
        synchronized (GoogleSignIn.class) {
            GoogleSignIn.signedInAccount = null;
        }
        return Tasks.forResult(null);
    }
}
