/*
 * Holds one reward flag, changed only through setRewarded.
 */
package unnamed;

/**
 * Whether the player has been granted the reward of the last rewarded video.
 */
public final class RewardState {
    private boolean rewarded;

    public void setRewarded(boolean rewarded) {
        this.rewarded = rewarded;
    }
}
