/*
 * Declares what the launcher gives the game as one interface, so game code reaches ads, player
 * sign-in, pending messages, save slots and file resolution only through these calls. Save data is
 * reloaded with reloadSlots; readSlot gives the loaded data, and isLoading reports slots that are
 * still loading.
 */
package unnamed;

import com.badlogic.gdx.assets.loaders.FileHandleResolver;

/**
 * What the launcher offers the game: ads, sign-in, pending messages and the save slots.
 */
public interface GameServices {
    boolean isRewardedLoaded();

    void showRewardedAd();

    void showInterstitialAd();

    String takePendingMessage();

    void startSignIn();

    void signOut();

    boolean isSignedIn();

    String getPlayerName();

    /** Reloads all save slots into memory. */
    void reloadSlots();

    /** Whether any save slot is still loading. */
    boolean isLoading();

    /** Whether the save slot exists. */
    boolean hasSlot(int slot);

    /** The loaded data of the save slot. */
    byte[] readSlot(int slot);

    /** Writes data to the save slot. */
    void writeSlot(int slot, byte[] data);

    /** Deletes the save slot. */
    boolean deleteSlot(int slot);

    FileHandleResolver getFileHandleResolver();
}
