/*
 * Chains after a snapshot task and passes its DataOrConflict result back to the launcher's
 * conflict resolution with the attempt count raised by one, so each retry gets a new instance.
 */
package unnamed;

import com.google.android.gms.games.SnapshotsClient;
import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.Task;
import com.soldevia.game.flare.AndroidLauncher;

public final class ConflictResolveContinuation implements Continuation {
    private final AndroidLauncher launcher;
    private final int attempt;

    @Override
    public final Object then(Task task) throws Exception {
        // Attempts 0 to 4 retry, and from 5 on the task chain fails with an exception.
        if (this.attempt >= 5) {
            throw new Exception("Could not resolve snapshot conflicts");
        } else {
            return this.launcher.resolveSnapshotConflict((SnapshotsClient.DataOrConflict) task.getResult(), this.attempt + 1);
        }
    }

    public ConflictResolveContinuation(AndroidLauncher launcher, int attempt) {
        this.launcher = launcher;
        this.attempt = attempt;
    }
}
