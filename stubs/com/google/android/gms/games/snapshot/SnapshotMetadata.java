package com.google.android.gms.games.snapshot;

/** Stand-in for Google Play services' com.google.android.gms.games.snapshot.SnapshotMetadata. */
public final class SnapshotMetadata {
    private final String uniqueName;
    private final long lastModifiedTimestamp;

    /**
     * Built directly here; the library's SnapshotMetadata is an interface.
     */
    public SnapshotMetadata(String uniqueName, long lastModifiedTimestamp) {
        this.uniqueName = uniqueName;
        this.lastModifiedTimestamp = lastModifiedTimestamp;
    }

    public String getUniqueName() {
        return uniqueName;
    }

    public long getLastModifiedTimestamp() {
        return lastModifiedTimestamp;
    }
}
