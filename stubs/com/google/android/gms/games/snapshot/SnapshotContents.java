package com.google.android.gms.games.snapshot;

import java.io.IOException;

/** Stand-in for Google Play services' com.google.android.gms.games.snapshot.SnapshotContents: bytes in memory. */
public final class SnapshotContents {
    private byte[] data;

    public SnapshotContents(byte[] data) {
        this.data = data.clone();
    }

    public byte[] readFully() throws IOException {
        return data.clone();
    }

    public boolean writeBytes(byte[] content) {
        // Never fails here; the library can return false.
        this.data = content.clone();
        return true;
    }
}
