/*
 * Finishes loading a slot. It reads the resolved snapshot's full contents into the launcher's slot
 * data, then reopens the snapshot by its unique name and passes it on to
 * CloudSaveManager.DiscardContinuation.
 */
package unnamed;

import android.util.Log;

import com.google.android.gms.games.SnapshotsClient;
import com.google.android.gms.games.snapshot.Snapshot;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.soldevia.game.flare.AndroidLauncher;

import java.io.IOException;

final class SnapshotReadListener implements OnCompleteListener {
    private final AndroidLauncher launcher;
    private final int slot;

    @Override
    public final void onComplete(Task task) {
        // Cleared first, so the slot stops loading whether the task fails, yields no snapshot or
        // succeeds.
        launcher.slotLoading[slot] = false;
        if (task.isSuccessful()) {
            Snapshot snapshot = (Snapshot) task.getResult();

            if (snapshot != null) {

                try {
                    launcher.slotData[slot] = snapshot.getSnapshotContents().readFully();
                } catch (IOException e) {
                    // After a read error the slot keeps its earlier data, and the snapshot is
                    // still passed on below.
                    Log.e("DriveApiHelper", "Error while reading Snapshot.", e);
                }

                CloudSaveManager manager = CloudSaveManager.getInstance();
                SnapshotsClient client = launcher.snapshotsClient;
                manager.openSnapshot(snapshot.getMetadata().getUniqueName()).continueWithTask(new CloudSaveManager.DiscardContinuation(manager, client, snapshot));

            }
        }
    }

    SnapshotReadListener(AndroidLauncher launcher, int slot) {
        this.launcher = launcher;
        this.slot = slot;
    }
}
