package com.google.android.gms.games.snapshot;

/** Stand-in for Google Play services' com.google.android.gms.games.snapshot.Snapshot: an open snapshot. */
public final class Snapshot {
    private final SnapshotMetadata metadata;
    private final SnapshotContents contents;

    /**
     * Built directly here; the library's Snapshot is an interface.
     */
    public Snapshot(SnapshotMetadata metadata, SnapshotContents contents) {
        this.metadata = metadata;
        this.contents = contents;
    }

    public SnapshotMetadata getMetadata() {
        return metadata;
    }

    public SnapshotContents getSnapshotContents() {
        return contents;
    }
}
