/*
 * Reports a finished cloud save by queuing a message that names the slot.
 */
package unnamed;

import com.google.android.gms.tasks.OnSuccessListener;
import com.soldevia.game.flare.AndroidLauncher;

final class SaveSuccessListener implements OnSuccessListener {
    private final AndroidLauncher launcher;
    private final int slot;

    @Override
    public final void onSuccess(Object result) {
        // Slot 0 or below saves without a message; slot 2 shows "Saved to Cloud (Slot 2).".
        if (this.slot > 0) {
            ((BaseGameActivity) this.launcher).enqueuePendingMessage("Saved to Cloud (Slot " + this.slot + ").");
        }

    }

    SaveSuccessListener(AndroidLauncher launcher, int slot) {
        this.launcher = launcher;
        this.slot = slot;
    }
}
