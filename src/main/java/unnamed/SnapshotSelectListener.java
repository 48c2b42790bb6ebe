/*
 * Handles opening a snapshot for a slot. On success the result goes through the launcher's
 * conflict resolution from attempt 0, and a SnapshotReadListener for the same slot reads the
 * resolved snapshot.
 */
package unnamed;

import com.google.android.gms.games.SnapshotsClient;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.soldevia.game.flare.AndroidLauncher;

public final class SnapshotSelectListener implements OnCompleteListener {

    private final AndroidLauncher launcher;
    private final int slot;

    @Override
    public final void onComplete(Task task) {
        if (task.isSuccessful()) {
            Task readTask = this.launcher.resolveSnapshotConflict((SnapshotsClient.DataOrConflict) task.getResult(), 0);
            readTask.addOnCompleteListener(new SnapshotReadListener(this.launcher, this.slot));
        } else {
            // No read follows a failure, so the loading flag is cleared here instead of in the
            // read listener.
            this.launcher.slotLoading[this.slot] = false;
            ((BaseGameActivity) this.launcher).showGamesError(task.getException(), "There was a problem selecting a snapshot!");
        }
    }

    public SnapshotSelectListener(AndroidLauncher launcher, int slot) {
        this.launcher = launcher;
        this.slot = slot;
    }
}
