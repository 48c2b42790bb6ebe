/*
 * UI-thread task that shows the activity's interstitial if one is loaded; otherwise it starts a
 * load and nothing is shown this time.
 */
package unnamed;

final class ShowInterstitialAdRunnable implements Runnable
{
    private final BaseGameActivity activity;

    @Override
    public final void run() {
        if (activity.interstitialAd != null && activity.interstitialAd.isLoaded()) {
            activity.interstitialAd.show();
        } else {
            activity.loadInterstitialAd();
        }
    }

    ShowInterstitialAdRunnable(BaseGameActivity activity)
    {
        this.activity = activity;
    }
}
