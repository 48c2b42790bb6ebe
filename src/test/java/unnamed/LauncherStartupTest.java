/*
 * Starts the Android launcher activity under Robolectric and checks what its startup does: the
 * notification channel, the storage permission flow, the window flags, anti-aliasing samples read
 * from preferences, the dialog shown without game data, ad loading, silent sign-in on resume and
 * dismissing the progress dialog on stop. Each test builds a fresh activity through start, or
 * through the NoGameDataLauncher subclass, and reads the result through Robolectric shadows.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.Window;
import android.view.WindowManager;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.android.AndroidFiles;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.soldevia.game.flare.AndroidLauncher;
import com.soldevia.game.flare.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class LauncherStartupTest {
    private static final String STORAGE = Manifest.permission.WRITE_EXTERNAL_STORAGE;

    /** The launcher on a device whose game data cannot be opened. */
    public static class NoGameDataLauncher extends AndroidLauncher {
        @Override
        protected AndroidFiles createFiles() {
            return new ResourceArchive(getAssets(), this, true) {
                @Override
                public boolean isExpansionOpen() {
                    return false;
                }
            };
        }
    }

    private static ActivityController<AndroidLauncher> start() {
        // setup runs create, start, post-create, resume and makes the activity visible, so
        // everything done at startup has already happened.
        return Robolectric.buildActivity(AndroidLauncher.class).setup();
    }

    @Test
    public void createsTheLowImportanceNotificationChannel() {
        AndroidLauncher launcher = start().get();
        NotificationChannel channel = launcher.getSystemService(NotificationManager.class)
                .getNotificationChannel(launcher.getString(R.string.default_notification_channel_id));
        assertEquals(launcher.getString(R.string.default_notification_channel_name), channel.getName());
        assertEquals(NotificationManager.IMPORTANCE_LOW, channel.getImportance());
    }

    @Test
    public void storagePermissionIsExplainedFirstWhenARationaleIsDue() {
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setShouldShowRequestPermissionRationale(STORAGE, true);
        AndroidLauncher launcher = start().get();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Oh no!", shadowOf(dialog).getTitle());
        // While the rationale dialog is up, no permission has been requested yet.
        assertNull(shadowOf(launcher).getLastRequestedPermission());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs the work the positive button posted, which makes the
        // request.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(554545, shadowOf(launcher).getLastRequestedPermission().requestCode);
    }

    @Test
    public void storagePermissionIsRequestedAtOnceWithoutRationaleAndNotWhenGranted() {
        ShadowActivity.PermissionsRequest request = shadowOf(start().get()).getLastRequestedPermission();
        // Without a due rationale, the request goes out at once, with the same code and no dialog.
        assertEquals(STORAGE + " 554545", request.requestedPermissions[0] + " " + request.requestCode);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
        // Once the permission is granted, a fresh start requests nothing.
        assertNull(shadowOf(start().get()).getLastRequestedPermission());
    }

    @Test
    public void windowHasNoTitleAndIsFullscreenAndKeepsTheScreenOn() {
        Window window = start().get().getWindow();
        assertTrue(window.hasFeature(Window.FEATURE_NO_TITLE));
        int flags = WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
        // The mask also includes FLAG_FORCE_NOT_FULLSCREEN, so the test fails if that flag is set
        // as well.
        assertEquals(flags, window.getAttributes().flags & (flags | WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN));
    }

    @Test
    public void antiAliasAboveOneSetsTheSamples() {
        RuntimeEnvironment.getApplication().getSharedPreferences("flareconfig2", 0).edit().putInt("anti_alias", 3).commit();
        // The preference is read when the activity is created, so each value needs a new activity;
        // 3 gives 4 samples and 1 gives none.
        start();
        assertEquals(4, Gdx.graphics.getBufferFormat().samples);
        RuntimeEnvironment.getApplication().getSharedPreferences("flareconfig2", 0).edit().putInt("anti_alias", 1).commit();
        start();
        assertEquals(0, Gdx.graphics.getBufferFormat().samples);
    }

    @Test
    public void withoutGameDataTheDialogShowsAndItsOkFinishes() {
        NoGameDataLauncher launcher = Robolectric.buildActivity(NoGameDataLauncher.class).setup().get();
        // Two frames let the game loop run; no screen is ever created.
        StartApp.frames(2);
        assertNull(((ActivityCallback) Gdx.app.getApplicationListener()).screen);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("No Expansion can be opened", shadowOf(dialog).getTitle());
        dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(launcher.isFinishing());
    }

    @Test
    public void bothAdsAreRequestedAtStart() {
        BaseGameActivity launcher = start().get();
        assertTrue(launcher.interstitialAd.isLoaded());
        assertTrue(launcher.isRewardedLoaded());
    }

    @Test
    public void resumeSignsInSilentlyOnlyWithAClientAndStopDismissesTheProgressDialog() {
        ActivityController<AndroidLauncher> controller = start();
        BaseGameActivity launcher = controller.get();
        GoogleSignInClient client = GoogleSignIn.getClient(launcher, null);
        // The local account signed in on an earlier run.
        GoogleSignIn.getSignedInAccountFromIntent(client.getSignInIntent());
        controller.pause().resume();
        // Without a signInClient on the activity, resume does not sign in, even with an account
        // present.
        assertFalse(launcher.isSignedIn());
        launcher.signInClient = client;
        controller.pause().resume();
        assertTrue(launcher.isSignedIn());

        ProgressDialog progress = new ProgressDialog(launcher);
        progress.show();
        // The dialog is put into the private field directly, so stop finds it and dismisses it.
        ReflectionHelpers.setField(launcher, "progressDialog", progress);
        controller.stop();
        assertFalse(progress.isShowing());
    }
}
