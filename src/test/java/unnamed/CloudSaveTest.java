/*
 * Exercises Play Games sign-in and snapshot saves with offline mode turned off in the saved
 * options. Each test starts the activity and answers the pending sign-in request by hand through
 * Robolectric's activity shadow. It then calls the launcher's slot methods, or runs the listener
 * and continuation classes directly on completed Tasks. Results are read from the launcher's
 * state, its pending message and the latest alert dialog.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.games.SnapshotsClient;
import com.google.android.gms.games.snapshot.SnapshotMetadata;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.soldevia.game.flare.AndroidLauncher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

/** Sign-in and cloud saves in online mode, through the Play services stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class CloudSaveTest {
    /**
     * Kept so tests can pause and resume the activity after setup.
     */
    private ActivityController<AndroidLauncher> controller;
    private AndroidLauncher launcher;

    /** Starts the app with offline mode off in the options, as a user set it earlier. */
    private void startOnline() {
        // Written before the activity is built so the launcher starts online. commit writes
        // synchronously, so the value is in place before setup.
        RuntimeEnvironment.getApplication().getSharedPreferences("flareconfig2", 0).edit().putBoolean("offline_mode", false).commit();
        controller = Robolectric.buildActivity(AndroidLauncher.class).setup();
        StartApp.launcher = launcher = controller.get();
        StartApp.frames(2);
    }

    /** The sign-in screen answers with its account (the stand-in's intent names it) or is cancelled. */
    private void answerSignIn(boolean ok) {
        // The launcher must already have started this request with code 9001. On success the same
        // intent is returned as the result data, so the account comes from it.
        ShadowActivity.IntentForResult signIn = shadowOf(launcher).getNextStartedActivityForResult();
        assertEquals(9001, signIn.requestCode);
        // On cancel an empty intent comes back, which the launcher reports as 12501 in a dialog.
        shadowOf(launcher).receiveResult(signIn.intent, ok ? Activity.RESULT_OK : Activity.RESULT_CANCELED, ok ? signIn.intent : new Intent());
    }

    private static String dialogMessage() {
        // Only the newest dialog is read, so each check must directly follow the action that
        // raised it.
        ShadowAlertDialog dialog = Shadow.extract(ShadowAlertDialog.getLatestAlertDialog());
        return dialog.getMessage().toString();
    }

    @Test
    public void signsInAtStartAndSilentlyOnResume() {
        startOnline();
        answerSignIn(true);
        assertTrue(launcher.isSignedIn());
        // The expected player name is the JVM's user.name property.
        assertEquals(System.getProperty("user.name"), launcher.getPlayerName());
        assertNotNull(launcher.snapshotsClient);
        // A pause and resume while still signed in keeps the account.
        controller.pause().resume();
        assertTrue(launcher.isSignedIn());
        // The account signs out elsewhere: the next resume clears it quietly.
        GoogleSignIn.getClient(launcher, GoogleSignInOptions.DEFAULT_SIGN_IN).signOut();
        controller.pause().resume();
        assertFalse(launcher.isSignedIn());
        // Losing the account on resume raises no dialog.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void failedSignInAndSignOutClearTheAccount() {
        startOnline();
        answerSignIn(false);
        assertFalse(launcher.isSignedIn());
        assertEquals("12501: Sign in cancelled", dialogMessage());
        // A fresh sign-in is started and answered by hand. signOut then drops both the account and
        // snapshotsClient.
        launcher.startSignIn();
        answerSignIn(true);
        launcher.signOut();
        assertFalse(launcher.isSignedIn());
        assertNull(launcher.snapshotsClient);
        // A failed sign-out clears the account too and shows the error.
        launcher.startSignIn();
        answerSignIn(true);
        // SignOutListener is run directly on a task that failed with status 8 to reach its failure
        // branch.
        Tasks.forException(new ApiException(new Status(8, "x"))).addOnCompleteListener(new SignOutListener(launcher));
        assertFalse(launcher.isSignedIn());
        assertTrue(dialogMessage().startsWith("signOut() failed! (status 8)"));
    }

    @Test
    public void withoutAccountTheSlotsAndSavesShowTheirErrors() {
        startOnline();
        // With sign-in cancelled, opening the save slots fails with status 4, and the dialog shows
        // SIGN_IN_REQUIRED.
        answerSignIn(false);
        assertTrue(StartApp.tap("Play Game"));
        StartApp.frames(2);
        assertTrue(StartApp.show().startsWith("== SaveSlotScreen"));
        assertTrue(dialogMessage().startsWith("There was a problem selecting a snapshot! (status 4)"));
        assertTrue(dialogMessage().endsWith("Unexpected status: SIGN_IN_REQUIRED"));
        // Without an account a save reports through takePendingMessage, not a dialog.
        launcher.writeSlot(1, new byte[] {1});
        assertEquals("[RED]Save game error.", launcher.takePendingMessage());
    }

    @Test
    public void savesToTheCloudAndLoadsTheSlots() {
        startOnline();
        answerSignIn(true);
        byte[] save = {1, 2, 3};
        launcher.writeSlot(2, save);
        // Changing the caller's array after writeSlot does not alter what is stored: the later
        // readSlot still returns 1, 2, 3.
        save[0] = 9;
        assertEquals("Saved to Cloud (Slot 2).", launcher.takePendingMessage());
        // Writing slot 0 leaves no pending message, unlike slot 2.
        launcher.writeSlot(0, save);
        assertNull(launcher.takePendingMessage());
        launcher.reloadSlots();
        // reloadSlots has already finished loading by the time it returns.
        assertFalse(launcher.isLoading());
        assertTrue(launcher.hasSlot(2));
        assertArrayEquals(new byte[] {1, 2, 3}, launcher.readSlot(2));
        // A failed save seen by SaveSlotFailureListener leaves the same message as a save without
        // an account.
        Tasks.forException(new Exception("x")).addOnFailureListener(new SaveSlotFailureListener(launcher, 2));
        assertEquals("[RED]Save game error.", launcher.takePendingMessage());
    }

    @Test
    public void conflictsKeepTheNewerSnapshotWithinFiveAttempts() throws Exception {
        startOnline();
        answerSignIn(true);
        launcher.writeSlot(3, new byte[] {1});
        // setUpConflict makes the next open of slot3 meet a conflicting snapshot with these bytes
        // and this modification time. Long.MAX_VALUE makes that snapshot the newer one, so its
        // bytes {2} win.
        SnapshotsClient.setUpConflict("slot3", new byte[] {2}, Long.MAX_VALUE);
        launcher.reloadSlots();
        assertArrayEquals(new byte[] {2}, launcher.readSlot(3));
        // With time 0 the conflicting snapshot is older, so the stored {2} stays.
        SnapshotsClient.setUpConflict("slot3", new byte[] {3}, 0);
        launcher.reloadSlots();
        assertArrayEquals(new byte[] {2}, launcher.readSlot(3));
        // A conflict met again at the fifth resolution still resolves; at the sixth it fails.
        SnapshotsClient.setUpConflict("slot3", new byte[] {4}, 0);
        // then is called by hand on the open task, and the Task it returns is checked for success.
        assertTrue(((Task<?>) new ConflictResolveContinuation(launcher, 3).then(launcher.snapshotsClient.open("slot3", true))).isSuccessful());
        SnapshotsClient.setUpConflict("slot3", new byte[] {4}, 0);
        assertFalse(((Task<?>) new ConflictResolveContinuation(launcher, 4).then(launcher.snapshotsClient.open("slot3", true))).isSuccessful());
    }

    @Test
    public void deletesTheSlotAndReloads() {
        startOnline();
        answerSignIn(true);
        launcher.writeSlot(4, new byte[] {1});
        launcher.reloadSlots();
        // deleteSlot returns true, and the slot then reads as an empty array.
        assertTrue(launcher.deleteSlot(4));
        assertEquals(0, launcher.readSlot(4).length);
        // Deleted elsewhere in the meantime: the open fails and its error shows.
        launcher.snapshotsClient.delete(new SnapshotMetadata("slot4", 0));
        launcher.deleteSlot(4);
        assertTrue(dialogMessage().startsWith("There was a problem opening a snapshot! (status 26570)"));
    }

    @Test
    public void gamesErrorsMapTheirStatusCodes() {
        startOnline();
        BaseGameActivity activity = launcher;
        // An exception that is not an ApiException, and status 0, both raise no dialog.
        activity.showGamesError(new Exception("x"), "m");
        activity.showGamesError(new ApiException(new Status(0, "x")), "m");
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        int[] codes = {26591, 26597, 26595, 26506, 8, 26581, 26570};
        String[] texts = {"This match is no longer active.", "The match was modified on this device and is not yet synced.",
                "A rematch has already been started.", "The network operation failed.", "An internal error occurred.",
                "This account is not a trusted tester.", "Unexpected status: SNAPSHOT_NOT_FOUND"};
        for (int i = 0; i < codes.length; i++) {
            activity.showGamesError(new ApiException(new Status(codes[i], "x")), "m");
            // The message is built as caption, status code, the exception's toString, then the
            // code's explanation on a new line. For example, 8 ends in "An internal error
            // occurred.".
            assertEquals("m (status " + codes[i] + "): " + new ApiException(new Status(codes[i], "x")) + "\n" + texts[i], dialogMessage());
        }
        // A failed open while loading stops the slot's loading and shows its error.
        launcher.slotLoading[1] = true;
        // Runs SnapshotSelectListener on a failed task. This clears slotLoading[1], so isLoading
        // turns false, and the error is shown.
        Tasks.forException(new ApiException(new Status(26506, "x"))).addOnCompleteListener(new SnapshotSelectListener(launcher, 1));
        assertFalse(launcher.isLoading());
        assertTrue(dialogMessage().startsWith("There was a problem selecting a snapshot! (status 26506)"));
    }
}
