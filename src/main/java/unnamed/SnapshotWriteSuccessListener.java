/*
 * Writes the slot's bytes into a resolved snapshot and stamps its description with the current
 * time. It then reopens the snapshot by its unique name and commits through
 * CloudSaveManager.CommitContinuation, and SaveSuccessListener reports the result.
 */
package unnamed;

import com.google.android.gms.games.SnapshotsClient;
import com.google.android.gms.games.snapshot.Snapshot;
import com.google.android.gms.games.snapshot.SnapshotMetadataChange;
import com.google.android.gms.tasks.OnSuccessListener;
import com.soldevia.game.flare.AndroidLauncher;

import java.util.Calendar;

final class SnapshotWriteSuccessListener implements OnSuccessListener {
    private final AndroidLauncher launcher;
    private final byte[] data;
    private final int slot;

    @Override
    public final void onSuccess(Object object) {
        Snapshot snapshot = (Snapshot) object;
        // The bytes are written before the commit is chained, so the commit carries this data.
        snapshot.getSnapshotContents().writeBytes(this.data);
        SnapshotMetadataChange change = (new SnapshotMetadataChange.Builder())
                .setDescription("Time: " + Calendar.getInstance().getTime()).build();
        CloudSaveManager manager = CloudSaveManager.getInstance();
        SnapshotsClient client = this.launcher.snapshotsClient;
        String uniqueName = snapshot.getMetadata().getUniqueName();
        manager.openSnapshot(uniqueName)
                .continueWithTask(new CloudSaveManager.CommitContinuation(manager, client, snapshot, change, uniqueName))
                .addOnSuccessListener(new SaveSuccessListener(this.launcher, this.slot));
    }

    SnapshotWriteSuccessListener(AndroidLauncher launcher, byte[] data, int slot) {
        this.launcher = launcher;
        this.data = data;
        this.slot = slot;
    }
}
