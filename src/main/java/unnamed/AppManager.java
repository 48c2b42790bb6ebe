/*
 * A single eagerly created instance, reached through getInstance(), shares the launcher, the
 * reward state and the rewarded-video flag across the app. The flag is an AtomicBoolean, so writes
 * to it are visible to reads from other threads.
 */
package unnamed;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Holds the app-wide objects: the launcher, which also serves the save slots, and the reward state.
 */
public final class AppManager {
    private static final AppManager instance = new AppManager();

    /** The most recently constructed launcher; it registers itself. */
    public GameServices launcher;
    public final RewardState rewardState = new RewardState();
    /** Set while a rewarded video is showing, from its opening until it closes. */
    public final AtomicBoolean rewardedVideoShowing = new AtomicBoolean();

    private AppManager() {
    }

    public static AppManager getInstance() {
        return instance;
    }
}
