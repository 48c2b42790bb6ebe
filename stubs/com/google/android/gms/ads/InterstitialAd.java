package com.google.android.gms.ads;

import android.content.Context;
import android.content.Intent;

/**
 * Stand-in for Google Mobile Ads' com.google.android.gms.ads.InterstitialAd. An ad loads at once;
 * showing it opens the SDK's ad activity and closes it straight away, reporting each step to the
 * listener.
 */
public final class InterstitialAd {
    private final Context context;
    private String adUnitId;
    private AdListener listener;
    private boolean loaded;

    public InterstitialAd(Context context) {
        this.context = context;
    }

    /** Opens the SDK's full-screen ad activity, as showing an ad does. */
    static void startAdActivity(Context context) {
        context.startActivity(new Intent().setClassName(context, "com.google.android.gms.ads.AdActivity"));
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    /** Loading finishes within loadAd, so no load is ever in progress. */
    public boolean isLoading() {
        return false;
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void loadAd(AdRequest request) {
        if (adUnitId == null) {
            throw new IllegalStateException("The ad unit ID must be set on InterstitialAd before loadAd is called.");
        }
        // The SDK loads over the network and calls onAdLoaded later; here the listener runs inside
        // loadAd, before it returns.
        loaded = true;
        if (listener != null) {
            listener.onAdLoaded();
        }
    }

    public void show() {
        if (!loaded) {
            return;
        }
        loaded = false;
        startAdActivity(context);
        if (listener != null) {
            listener.onAdOpened();
            listener.onAdClosed();
        }
    }
}
