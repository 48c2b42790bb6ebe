package com.google.android.gms.ads;

/** Stand-in for Google Mobile Ads' com.google.android.gms.ads.AdListener. */
public abstract class AdListener {
    /**
     * There are only three callbacks here; the SDK's class also has onAdFailedToLoad, which
     * nothing here ever calls.
     */
    public void onAdLoaded() {
    }

    public void onAdOpened() {
    }

    public void onAdClosed() {
    }
}
