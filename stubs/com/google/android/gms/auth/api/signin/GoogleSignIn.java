package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

/**
 * Stand-in for Google Play services' com.google.android.gms.auth.api.signin.GoogleSignIn. Sign-in
 * answers from a local account named after the system user; the sign-in screen's result intent
 * carries that name (GoogleSignInClient.getSignInIntent() is such an intent).
 */
public final class GoogleSignIn {
    /** Extra of the sign-in result that holds the account name. */
    static final String EXTRA_ACCOUNT = "authAccount";
    /** The signed-in local account, or null while signed out. */
    static GoogleSignInAccount signedInAccount;

    private GoogleSignIn() {
    }

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        // The options are ignored here, whereas the SDK's client requests the options' sign-in
        // scopes.
        return new GoogleSignInClient();
    }

    /** Signs the account named in the result in; a result without one is a cancelled sign-in (12501). */
    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        String name = data != null ? data.getStringExtra(EXTRA_ACCOUNT) : null;
        if (name == null) {
            return Tasks.forException(new ApiException(new Status(12501, "Sign in cancelled")));
        }
        synchronized (GoogleSignIn.class) {
            signedInAccount = new GoogleSignInAccount(name);
            return Tasks.forResult(signedInAccount);
        }
    }
}
