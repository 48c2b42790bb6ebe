/*
 * Robolectric tests that build the launcher activity and check its ads. An interstitial opens the
 * ads activity with the next one already loaded, a rewarded video sets the reward flag and
 * requests a new video, and lifecycle calls reach the rewarded video. record puts a dynamic proxy
 * into the launcher's rewardedAd field that logs each method name and then forwards the call.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.soldevia.game.flare.AndroidLauncher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AdsTest {
    private static final String AD_ACTIVITY = "com.google.android.gms.ads.AdActivity";

    /** Records the calls the launcher makes on its rewarded video, with isRewardedLoaded at each load. */
    private static List<String> record(BaseGameActivity launcher) {
        List<String> calls = new ArrayList<>();
        RewardedVideoAd video = launcher.rewardedAd;
        // Only calls made through the field after record runs are logged, and the proxy forwards
        // them to the video that was there before.
        launcher.rewardedAd = (RewardedVideoAd) Proxy.newProxyInstance(RewardedVideoAd.class.getClassLoader(),
                new Class<?>[] {RewardedVideoAd.class}, (proxy, method, args) -> {
                    // loadAd also records isRewardedLoaded at that moment, so "loadAd false" shows
                    // the launcher reported no loaded video when it requested the next one.
                    calls.add(method.getName() + (method.getName().equals("loadAd") ? " " + launcher.isRewardedLoaded() : ""));
                    // args is null for methods without parameters, which Method.invoke accepts.
                    return method.invoke(video, args);
                });
        return calls;
    }

    @Test
    public void interstitialIsShownAndTheNextIsRequested() {
        BaseGameActivity launcher = Robolectric.buildActivity(AndroidLauncher.class).setup().get();
        AppManager.getInstance().launcher.showInterstitialAd();
        assertEquals(AD_ACTIVITY, shadowOf(launcher).getNextStartedActivity().getComponent().getClassName());
        assertTrue(launcher.interstitialAd.isLoaded());
    }

    @Test
    public void rewardedVideoSetsTheRewardAndTheNextLoadStartsUnloaded() {
        BaseGameActivity launcher = Robolectric.buildActivity(AndroidLauncher.class).setup().get();
        List<String> calls = record(launcher);
        assertTrue(AppManager.getInstance().launcher.isRewardedLoaded());
        AppManager.getInstance().launcher.showRewardedAd();
        assertEquals(AD_ACTIVITY, shadowOf(launcher).getNextStartedActivity().getComponent().getClassName());
        // rewarded has no getter, so the test reads the private field by reflection.
        assertTrue((Boolean) ReflectionHelpers.getField(AppManager.getInstance().rewardState, "rewarded"));
        assertFalse(AppManager.getInstance().rewardedVideoShowing.get());
        assertEquals(Arrays.asList("isLoaded", "show", "loadAd false"), calls);
        assertTrue(launcher.isRewardedLoaded());
    }

    @Test
    public void pauseResumeAndDestroyReachTheRewardedVideo() {
        ActivityController<AndroidLauncher> controller = Robolectric.buildActivity(AndroidLauncher.class).setup();
        List<String> calls = record(controller.get());
        controller.pause().resume().pause().stop().destroy();
        // stop produces no call; only pause, resume and destroy reach the video, in lifecycle
        // order.
        assertEquals(Arrays.asList("pause", "resume", "pause", "destroy"), calls);
    }
}
