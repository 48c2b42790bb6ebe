package com.google.android.gms.games;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.games.snapshot.Snapshot;
import com.google.android.gms.games.snapshot.SnapshotContents;
import com.google.android.gms.games.snapshot.SnapshotMetadata;
import com.google.android.gms.games.snapshot.SnapshotMetadataChange;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for Google Play services' com.google.android.gms.games.SnapshotsClient. Snapshots keep
 * their data in memory for the life of the process, shared by every client. A test sets up a
 * conflict with {@link #setUpConflict}; each open of that snapshot reports it until it is resolved.
 * Every call completes at once.
 */
public final class SnapshotsClient {
    /** The saved snapshots by unique name. */
    private static final Map<String, Snapshot> saved = new HashMap<>();
    /** The conflicting versions by unique name, which is also the conflict id. */
    private static final Map<String, Snapshot> conflicts = new HashMap<>();

    SnapshotsClient() {
    }

    /** Makes the named snapshot conflict with a version holding the given data and time. */
    public static void setUpConflict(String uniqueName, byte[] data, long lastModifiedTimestamp) {
        synchronized (saved) {
            conflicts.put(uniqueName, new Snapshot(new SnapshotMetadata(uniqueName, lastModifiedTimestamp), new SnapshotContents(data)));
        }
    }

    public Task<DataOrConflict<Snapshot>> open(String uniqueName, boolean createIfNotFound) {
        synchronized (saved) {
            Snapshot stored = saved.get(uniqueName);
            if (stored == null) {
                if (!createIfNotFound) {
                    return Tasks.forException(new ApiException(new Status(GamesClientStatusCodes.SNAPSHOT_NOT_FOUND, "Snapshot not found")));
                }
                stored = new Snapshot(new SnapshotMetadata(uniqueName, System.currentTimeMillis()), new SnapshotContents(new byte[0]));
                saved.put(uniqueName, stored);
            }
            Snapshot conflicting = conflicts.get(uniqueName);
            if (conflicting != null) {
                return Tasks.forResult(new DataOrConflict<Snapshot>(null, new SnapshotConflict(uniqueName, copy(stored), copy(conflicting))));
            }
            return Tasks.forResult(new DataOrConflict<Snapshot>(copy(stored), null));
        }
    }

    /** Saves the chosen version as it is and opens the snapshot again. */
    public Task<DataOrConflict<Snapshot>> resolveConflict(String conflictId, Snapshot snapshot) {
        synchronized (saved) {
            conflicts.remove(conflictId);
            Snapshot chosen = copy(snapshot);
            saved.put(snapshot.getMetadata().getUniqueName(), chosen);
            // Never reports a further conflict, while the library's result can hold another one.
            return Tasks.forResult(new DataOrConflict<Snapshot>(copy(chosen), null));
        }
    }

    /** Saves the snapshot's contents with the current time. */
    public Task<SnapshotMetadata> commitAndClose(Snapshot snapshot, SnapshotMetadataChange change) {
        SnapshotMetadata metadata = new SnapshotMetadata(snapshot.getMetadata().getUniqueName(), System.currentTimeMillis());
        synchronized (saved) {
            // The change is ignored; the library applies its description and other fields to the
            // saved metadata.
            saved.put(metadata.getUniqueName(), new Snapshot(metadata, new SnapshotContents(read(snapshot))));
        }
        return Tasks.forResult(metadata);
    }

    /** Drops the open snapshot's changes; the saved version stays. */
    public Task<Void> discardAndClose(Snapshot snapshot) {
        return Tasks.forResult(null);
    }

    public Task<String> delete(SnapshotMetadata metadata) {
        synchronized (saved) {
            saved.remove(metadata.getUniqueName());
        }
        return Tasks.forResult(metadata.getUniqueName());
    }

    private static Snapshot copy(Snapshot snapshot) {
        return new Snapshot(snapshot.getMetadata(), new SnapshotContents(read(snapshot)));
    }

    private static byte[] read(Snapshot snapshot) {
        try {
            return snapshot.getSnapshotContents().readFully();
        } catch (IOException e) {
            // In-memory contents never fail to read.
            throw new IllegalStateException(e);
        }
    }

    /** Stand-in for SnapshotsClient.DataOrConflict: an opened snapshot or a conflict. */
    public static final class DataOrConflict<T> {
        private final T data;
        private final SnapshotConflict conflict;

        DataOrConflict(T data, SnapshotConflict conflict) {
            this.data = data;
            this.conflict = conflict;
        }

        public boolean isConflict() {
            return conflict != null;
        }

        public T getData() {
            return data;
        }

        public SnapshotConflict getConflict() {
            return conflict;
        }
    }

    /** Stand-in for SnapshotsClient.SnapshotConflict: the saved version and the one conflicting with it. */
    public static final class SnapshotConflict {
        private final String conflictId;
        private final Snapshot snapshot;
        private final Snapshot conflictingSnapshot;

        SnapshotConflict(String conflictId, Snapshot snapshot, Snapshot conflictingSnapshot) {
            this.conflictId = conflictId;
            this.snapshot = snapshot;
            this.conflictingSnapshot = conflictingSnapshot;
        }

        public String getConflictId() {
            return conflictId;
        }

        public Snapshot getSnapshot() {
            return snapshot;
        }

        public Snapshot getConflictingSnapshot() {
            return conflictingSnapshot;
        }
    }
}
