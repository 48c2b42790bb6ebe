package com.google.android.gms.games;

/** Stand-in for Google Play services' com.google.android.gms.games.GamesClientStatusCodes. */
public final class GamesClientStatusCodes {
    public static final int SIGN_IN_REQUIRED = 4;
    public static final int SNAPSHOT_NOT_FOUND = 26570;

    private GamesClientStatusCodes() {
    }

    public static String getStatusCodeString(int statusCode) {
        // Names only these two codes; the library names many more.
        return statusCode == SNAPSHOT_NOT_FOUND ? "SNAPSHOT_NOT_FOUND"
                : statusCode == SIGN_IN_REQUIRED ? "SIGN_IN_REQUIRED" : "unknown status code: " + statusCode;
    }
}
