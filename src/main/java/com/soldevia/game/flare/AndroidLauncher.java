package com.soldevia.game.flare;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.loaders.FileHandleResolver;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.games.SnapshotsClient;
import com.google.android.gms.games.snapshot.Snapshot;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.io.File;

import unnamed.AppManager;
import unnamed.BaseGameActivity;
import unnamed.CloudSaveManager;
import unnamed.ConflictResolveContinuation;
import unnamed.GameConfig;
import unnamed.OpenFailureListener;
import unnamed.SaveSlotFailureListener;
import unnamed.SnapshotSelectListener;
import unnamed.SnapshotWriteContinuation;
import unnamed.TextElementFactory;

/**
 * Save slot backend. Slots 0 to 4 are stored either as local files or as cloud snapshots named
 * savePrefix followed by the slot number, depending on GameConfig.useLocalSave.
 */
public class AndroidLauncher extends BaseGameActivity {
    /**
     * Registers this launcher with the app manager
     */
    public AndroidLauncher() {
        // The most recently constructed launcher replaces any earlier one in the app manager.
        AppManager.getInstance().launcher = this;
    }

    /**
     * Loaded save slot data
     */
    public byte[][] slotData = new byte[5][];
    /**
     * Loaded save slot names
     */
    String[] slotNames = new String[slotData.length];
    /**
     * Per-slot flags, set when a cloud load of the slot is started
     */
    public boolean[] slotLoading = new boolean[5];

    /**
     * Writes data to a save slot.
     * @param slot save slot index
     * @param bytes data to write
     */
    @Override
    public final void writeSlot(int slot, byte[] bytes)
    {
        // Write data to either local or cloud saves
        if (GameConfig.useLocalSave)
        {
            // Create the file handle and write to it
            Gdx.files.external(GameConfig.saveDirectory + "save"+ File.separator + GameConfig.savePrefix + slot).writeBytes(bytes, false);
        }
        else {
            // Cloud save path
            // Copy the data before handing it to the asynchronous write
            byte[] data = new byte[bytes.length];
            // The caller may reuse its array after this returns, while the snapshot write happens
            // later. A null array throws here.
            System.arraycopy(bytes, 0, data, 0, bytes.length);
            CloudSaveManager.getInstance().openSnapshot(snapshotsClient, GameConfig.savePrefix + slot)
                    .addOnFailureListener(new SaveSlotFailureListener(this, slot))
                    .continueWith(new SnapshotWriteContinuation(this, data, slot));
        }
    }

    /**
     * Reloads all save slots into memory
     */
    @Override
    public final void reloadSlots()
    {
        if(GameConfig.useLocalSave) {
            // The bound 4 matches the five entries of slotData. readSlot and hasSlot accept only
            // slot values 0 to 4.
            for (int i = 0; i <= 4; i++) {
                // Only load data if the save exists!
                if(hasSlot(i)) {
                    slotData[i] = Gdx.files.external(GameConfig.saveDirectory + "save" + File.separator + GameConfig.savePrefix + i).readBytes();
                }
                else {
                    slotData[i] = null;
                }
            }
        }
        else {
            // Clear the cached slots before reloading them
            for (int i = 0; i < slotData.length; i++) {
                // Clearing first makes hasSlot report every cloud slot as missing until its
                // listener fills it in again.
                slotData[i] = null;
                slotNames[i] = null;
            }
            // Cloud save path
            loadCloudSlots();
        }
    }

    /**
     * Check whether any save slot is flagged
     * @return true if at least one slot flag is set
     */
    @Override
    public final boolean isLoading()
    {
        // This only reads the flags, and loadCloudSlots sets all five at once.
        boolean loading = false;
        for(int i = 0; i < slotLoading.length; i++)
        {
            if(slotLoading[i])
            {
                loading = true;
                break;
            }
        }
        return loading;
    }

    /**
     * Load data from the current loaded slot buffer
     * @param slot save slot index
     * @return byte array
     */
    @Override
    public final byte[] readSlot(int slot)
    {
        // Returns null for a slot that was never loaded or does not exist.
        return slotData[slot];
    }


    /**
     * Deletes the save in the given slot. Local mode returns whether the
     * file was removed.
     */
    @Override
    public final boolean deleteSlot(int slot) {
        boolean deleted=true;
        // If using local save, just delete the file
        if(GameConfig.useLocalSave)
        {
            deleted = Gdx.files.external(GameConfig.saveDirectory + "save"+ File.separator + GameConfig.savePrefix + slot).delete();
        }
        else {
            // Opening with createIfNotFound false keeps a delete of an empty slot from creating a
            // snapshot first.
            snapshotsClient
                    .open(GameConfig.savePrefix + slot, false)
                    .addOnSuccessListener(new OnSuccessListener<SnapshotsClient.DataOrConflict<Snapshot>>() {
                        @Override
                        public void onSuccess(SnapshotsClient.DataOrConflict<Snapshot> snapshotDataOrConflict) {
                            // The snapshot opened, so delete it
                            snapshotsClient.delete(snapshotDataOrConflict.getData().getMetadata())
                                    .addOnSuccessListener(new OnSuccessListener<String>() {
                                        @Override
                                        public void onSuccess(String s) {
                                            // We successfully deleted the slot.
                                            // Clear locally for the new save file representation
                                            slotNames[slot] = null;
                                            // Both caches are cleared before the reload, so the
                                            // deleted slot reads as empty while the reload runs.
                                            slotData[slot] = null;
                                            // force reload!
                                            loadCloudSlots();
                                        }
                                    });
                        }
                    })
                    .addOnFailureListener(new OpenFailureListener(this));
            // The deletion runs asynchronously, so report success right away
            deleted = true;
        }
        return deleted;
    }

    @Override
    public final boolean hasSlot(int slot)
    {
        boolean exists = true;

        // If using local save, check for the file
        if(GameConfig.useLocalSave)
        {
            exists = Gdx.files.external(GameConfig.saveDirectory + "save" + File.separator + GameConfig.savePrefix + slot)
                    .exists();
        }
        else
        {
            // In cloud mode this relies on the cache filled by loadCloudSlots, so it is false for
            // every slot while a reload is still pending.
            exists = slotData[slot]!=null;
        }

        return exists;
    }

    @Override
    public final FileHandleResolver getFileHandleResolver()
    {
        return new TextElementFactory();
    }

    private void loadCloudSlots() {
        // Every slot is reopened on each reload. Each result is handled by its own
        // SnapshotSelectListener, which carries the slot index.
        for (int i = 0; i <= 4; i++) {
            // Flag the slot while its load is started
            slotLoading[i] = true;
            // Open the slot's snapshot; the listener handles the result
            CloudSaveManager.getInstance().openSnapshot(snapshotsClient, GameConfig.savePrefix + i)
                    .addOnCompleteListener(new SnapshotSelectListener(this, i));
        }
    }

    /**
     * Always yields a task. It is already completed when there is no conflict; otherwise it is the
     * task of the resolve call.
     */
    public final Task<Snapshot> resolveSnapshotConflict(SnapshotsClient.DataOrConflict<Snapshot> result, final int attempt) {
        // If there is no conflict to be made here, return the result.
        if (!result.isConflict()) {
            // Finish immediately
            TaskCompletionSource<Snapshot> source = new TaskCompletionSource<>();
            source.setResult(result.getData());
            return source.getTask();
        }

        // There is a conflict. Resolve it!
        SnapshotsClient.SnapshotConflict conflict = result.getConflict();
        Snapshot snapshot = conflict.getSnapshot();
        Snapshot conflictSnapshot = conflict.getConflictingSnapshot();

        // Resolve between conflicts by selecting the newest of the conflicting snapshots
        Snapshot resolvedSnapshot = snapshot;

        // The comparison is strictly less than, so on equal timestamps the primary snapshot is
        // kept.
        if (snapshot.getMetadata().getLastModifiedTimestamp()
                < conflictSnapshot.getMetadata().getLastModifiedTimestamp()) {
            resolvedSnapshot = conflictSnapshot;
        }

        return snapshotsClient.resolveConflict(conflict.getConflictId(), resolvedSnapshot)
                .continueWithTask(new ConflictResolveContinuation(this, attempt));
    }

    @Override
    public void onRewarded(RewardItem reward) {
        // Mark the reward as granted
        AppManager.getInstance().rewardState.setRewarded(true);
    }
}
