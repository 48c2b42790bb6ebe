/*
 * Wraps the Play Games snapshots client so that every save or load goes through one recorded open
 * task per snapshot name. A caller opens a snapshot, then chains a DiscardContinuation after
 * reading, or a CommitContinuation after writing, onto the task it finds by name. Each
 * continuation forgets the name and closes the snapshot. The map is only reached through
 * synchronized methods.
 */
package unnamed;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.games.GamesClientStatusCodes;
import com.google.android.gms.games.SnapshotsClient;
import com.google.android.gms.games.snapshot.Snapshot;
import com.google.android.gms.games.snapshot.SnapshotMetadata;
import com.google.android.gms.games.snapshot.SnapshotMetadataChange;
import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.HashMap;
import java.util.Map;

/**
 * Opens the cloud save snapshots and closes each one once it has been read or written. It keeps the
 * open task of every snapshot that is open, by unique name.
 */
public final class CloudSaveManager {
    private static final CloudSaveManager instance = new CloudSaveManager();

    private final Map<String, Task<SnapshotsClient.DataOrConflict<Snapshot>>> openTasks = new HashMap<>();

    public static CloudSaveManager getInstance() {
        return instance;
    }

    /**
     * Opens the named snapshot, creating it when it does not exist yet. Without a snapshots client
     * (nobody is signed in) the task fails with SIGN_IN_REQUIRED.
     */
    public synchronized Task<SnapshotsClient.DataOrConflict<Snapshot>> openSnapshot(SnapshotsClient client, String name) {
        if (client == null) {
            // Returning a failed task instead of throwing lets callers handle not being signed in
            // the same way as any other failed open.
            return Tasks.forException(new ApiException(new Status(GamesClientStatusCodes.SIGN_IN_REQUIRED, "Not signed in")));
        }
        // The second argument, true, creates the snapshot if it is missing. A later open of the
        // same name replaces the stored task.
        Task<SnapshotsClient.DataOrConflict<Snapshot>> task = client.open(name, true);
        openTasks.put(name, task);
        return task;
    }

    /**
     * The open task of the named snapshot, so that closing it follows its opening; an already
     * finished task when it is not open.
     */
    public synchronized Task<SnapshotsClient.DataOrConflict<Snapshot>> openSnapshot(String name) {
        Task<SnapshotsClient.DataOrConflict<Snapshot>> task = openTasks.get(name);
        // The null result still lets a chained close run when no open is recorded; the then() of
        // both continuations ignores the task's result.
        return task != null ? task : Tasks.<SnapshotsClient.DataOrConflict<Snapshot>>forResult(null);
    }

    private synchronized void closed(String name) {
        openTasks.remove(name);
    }

    /**
     * Closes a snapshot that was only read, leaving its saved data unchanged.
     */
    public static final class DiscardContinuation implements Continuation<SnapshotsClient.DataOrConflict<Snapshot>, Task<Void>> {
        private final CloudSaveManager manager;
        private final SnapshotsClient client;
        private final Snapshot snapshot;

        public DiscardContinuation(CloudSaveManager manager, SnapshotsClient client, Snapshot snapshot) {
            this.manager = manager;
            this.client = client;
            this.snapshot = snapshot;
        }

        @Override
        public Task<Void> then(Task<SnapshotsClient.DataOrConflict<Snapshot>> task) {
            // The name comes from the snapshot's own metadata, whereas CommitContinuation uses the
            // name it was given.
            manager.closed(snapshot.getMetadata().getUniqueName());
            // Discarding drops any changes made to the snapshot's contents, and the close becomes
            // the task returned to the chain.
            return client.discardAndClose(snapshot);
        }
    }

    /**
     * Saves a written snapshot with its metadata change and closes it.
     */
    public static final class CommitContinuation implements Continuation<SnapshotsClient.DataOrConflict<Snapshot>, Task<SnapshotMetadata>> {
        private final CloudSaveManager manager;
        private final SnapshotsClient client;
        private final Snapshot snapshot;
        private final SnapshotMetadataChange change;
        private final String name;

        public CommitContinuation(CloudSaveManager manager, SnapshotsClient client, Snapshot snapshot,
                                  SnapshotMetadataChange change, String name) {
            this.manager = manager;
            this.client = client;
            this.snapshot = snapshot;
            this.change = change;
            this.name = name;
        }

        @Override
        public Task<SnapshotMetadata> then(Task<SnapshotsClient.DataOrConflict<Snapshot>> task) {
            // Removing the entry first means a later openSnapshot(name) gets an already finished
            // task rather than this one.
            manager.closed(name);
            // The metadata change is written in the same commit as the contents, and the close
            // becomes the task returned to the chain.
            return client.commitAndClose(snapshot, change);
        }
    }
}
