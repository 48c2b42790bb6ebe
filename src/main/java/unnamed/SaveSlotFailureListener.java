/*
 * Handles a failed cloud save: it logs the exception with the slot number and queues a red error
 * message through the launcher, which must be a BaseGameActivity.
 */
package unnamed;

import android.util.Log;

import com.google.android.gms.tasks.OnFailureListener;
import com.soldevia.game.flare.AndroidLauncher;

public final class SaveSlotFailureListener implements OnFailureListener {
    private final AndroidLauncher launcher;
    private final int slot;

    @Override
    public final void onFailure(Exception e) {
        Log.d("DriveApiHelper", "Cant save slot" + this.slot, e);
        ((BaseGameActivity) this.launcher).enqueuePendingMessage("[RED]Save game error.");
    }

    public SaveSlotFailureListener(AndroidLauncher launcher, int slot) {
        this.launcher = launcher;
        this.slot = slot;
    }
}
