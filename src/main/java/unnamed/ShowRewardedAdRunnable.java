/*
 * UI-thread task that shows the loaded rewarded ad, or else starts a new load, which also clears
 * the activity's rewardedLoaded flag.
 */
package unnamed;

final class ShowRewardedAdRunnable implements Runnable
{
    private final BaseGameActivity activity;

    @Override
    public final void run() {
        if (activity.rewardedAd != null && activity.rewardedAd.isLoaded()) {
            activity.rewardedAd.show();
        } else {
            activity.loadRewardedAd();
        }
    }

    ShowRewardedAdRunnable(BaseGameActivity activity)
    {
        this.activity = activity;
    }
}
