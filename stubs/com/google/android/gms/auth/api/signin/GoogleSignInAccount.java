package com.google.android.gms.auth.api.signin;

/** Stand-in for Google Play services' com.google.android.gms.auth.api.signin.GoogleSignInAccount: the local account. */
public final class GoogleSignInAccount {
    private final String displayName;

    GoogleSignInAccount(String displayName) {
        this.displayName = displayName;
    }

    public String getDisplayName() {
        return displayName;
    }
}
