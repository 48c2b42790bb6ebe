package unnamed;

import com.badlogic.gdx.assets.loaders.FileHandleResolver;

/**
 * What the launcher offers the game: ads, sign-in, pending messages and the save slots.
 */
public interface GameServices {
    boolean isRewardedLoaded();

    void showRewardedAd();

    void showInterstitialAd();

    String takePendingName();

    void startSignIn();

    void signOut();

    boolean isSignedIn();

    String getPlayerName();

    /** Reloads all save slots into memory. */
    void onFlush();

    /** Whether any save slot is still loading. */
    boolean isEnabled();

    /** Whether the save slot exists. */
    boolean canUnlock(int slot);

    /** The loaded data of the save slot. */
    byte[] loadData(int slot);

    /** Writes data to the save slot. */
    void onDataReceived(int slot, byte[] data);

    /** Deletes the save slot. */
    boolean hasFlag(int slot);

    FileHandleResolver getFileHandleResolver();
}
