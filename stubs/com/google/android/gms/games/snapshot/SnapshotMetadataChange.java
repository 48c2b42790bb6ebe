package com.google.android.gms.games.snapshot;

/**
 * Stand-in for Google Play services' com.google.android.gms.games.snapshot.SnapshotMetadataChange.
 * Nothing reads snapshot descriptions here, so the change keeps none.
 */
public final class SnapshotMetadataChange {
    private SnapshotMetadataChange() {
    }

    public static final class Builder {
        public Builder setDescription(String description) {
            return this;
        }

        public SnapshotMetadataChange build() {
            return new SnapshotMetadataChange();
        }
    }
}
