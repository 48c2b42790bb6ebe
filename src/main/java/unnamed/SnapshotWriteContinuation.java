/*
 * Write-path step after a snapshot is opened: it resolves conflicts from attempt 0, and on success
 * passes the snapshot, the bytes and the slot to SnapshotWriteSuccessListener.
 */
package unnamed;

import com.google.android.gms.games.SnapshotsClient;
import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.Task;
import com.soldevia.game.flare.AndroidLauncher;

public final class SnapshotWriteContinuation implements Continuation {
    private final AndroidLauncher launcher;
    private final byte[] data;
    private final int slot;

    @Override
    public final Object then(Task task) {
        Task resolveTask = this.launcher.resolveSnapshotConflict((SnapshotsClient.DataOrConflict) task.getResult(), 0);
        resolveTask.addOnSuccessListener(new SnapshotWriteSuccessListener(this.launcher, this.data, this.slot));
        // Returns null; the write goes on only through the listener attached above, so a failed
        // resolve writes nothing.
        return null;
    }

    public SnapshotWriteContinuation(AndroidLauncher launcher, byte[] data, int slot) {
        this.launcher = launcher;
        this.data = data;
        this.slot = slot;
    }
}
