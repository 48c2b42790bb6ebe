/*
 * Hosts the libGDX game on Android and backs the GameServices calls it makes. onCreate sets up a
 * notification channel, asks for storage write permission, makes the window full screen with the
 * screen kept on, builds the render settings from saved preferences, and starts the game with a
 * listener that will not start it when the data archive cannot be opened. Ads are set up last:
 * interstitial and rewarded ads reload after each close and are shown through runnables posted to
 * the UI thread. Sign-in state lives in signedInAccount and snapshotsClient, set by onConnected
 * and cleared by onDisconnected, which the sign-in helper classes call back into. A lock-guarded
 * queue hands text messages to whoever calls takePendingMessage.
 */
package unnamed;

import android.Manifest;
import android.app.AlertDialog;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.loaders.FileHandleResolver;
import com.badlogic.gdx.backends.android.AndroidApplication;
import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration;
import com.badlogic.gdx.backends.android.AndroidFiles;
import com.badlogic.gdx.utils.Queue;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.GamesClientStatusCodes;
import com.google.android.gms.games.SnapshotsClient;
import com.google.android.gms.tasks.Task;
import com.soldevia.game.flare.R;

public abstract class BaseGameActivity extends AndroidApplication implements GameServices, RewardedVideoAdListener
{
    static private final char[] digitKey = new char[] { '0', '0', '0', '0', '0', '0', '0', '0', '0', '0', '0', '0', '0' };
    /**
     * Request code sent with the storage permission request, both here and from
     * PermissionRequestListener, so a permission result can be matched to that request.
     */
    static final int STORAGE_PERMISSION_CODE = 554545;
    /**
     * True once the current rewarded ad has loaded. loadRewardedAd resets it to false at the start
     * of each load and only onRewardedVideoAdLoaded sets it, so a failed load leaves it false
     * until the next load succeeds.
     */
    private boolean rewardedLoaded;
    /**
     * Package-visible so ShowInterstitialAdRunnable can reach it. It is created in onCreate and is
     * null before that, which the runnable checks.
     */
    InterstitialAd interstitialAd;
    /**
     * Package-visible for ShowRewardedAdRunnable; set in onCreate and forwarded the activity's
     * resume, pause and destroy calls.
     */
    RewardedVideoAd rewardedAd;
    /**
     * onResume registers it and onPause unregisters it, and both skip the step while it is null,
     * so registration and unregistration stay paired.
     */
    private BroadcastReceiver registrationReceiver;
    /**
     * Dedicated monitor for pendingMessages, so other code that synchronizes on the activity
     * itself cannot hold up the queue.
     */
    private final Object syncLock = new Object();
    /**
     * Guarded by syncLock, because messages are added and taken through separate synchronized
     * methods.
     */
    private Queue<String> pendingMessages = new Queue<>();

    @Override
    protected void onCreate(Bundle bundle)
    {
        super.onCreate(bundle);

        // Notification channels exist only from Android O (API 26), so older devices skip this
        // block; the channel is created at low importance.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Create channel to show notifications.
            String channelId  = getString(R.string.default_notification_channel_id);
            String channelName = getString(R.string.default_notification_channel_name);
            NotificationManager notificationManager =getSystemService(NotificationManager .class);
            notificationManager.createNotificationChannel(new NotificationChannel(channelId,
                    channelName, NotificationManager.IMPORTANCE_LOW));
        }

        // Runs only while write access is not granted. If the system says a rationale should be
        // shown, the dialog's OK button asks again through PermissionRequestListener; otherwise
        // the request goes out directly. Both paths are asynchronous, so startup carries on
        // without waiting for the user's answer.
        if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
        {
            if (shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE))
                // Explain why the permission is needed before asking again.
                new AlertDialog.Builder(this)
                        .setTitle("Oh no!")
                        .setMessage("Flare need this permission to save game.")
                        .setPositiveButton(android.R.string.ok, new PermissionRequestListener(this)).create().show();
            else
                requestPermissions(
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        STORAGE_PERMISSION_CODE);
        }

        // Must come before initialize, which sets the content view; requesting a window feature
        // after the content is set throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Clearing FLAG_FORCE_NOT_FULLSCREEN keeps it from overriding the fullscreen flag set just
        // above.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);

        // Mode 0 is private to this app.
        SharedPreferences prefs = getSharedPreferences("flareconfig2", 0);

        AndroidApplicationConfiguration renderSettings = new AndroidApplicationConfiguration();
        // Reads 0 when the key has never been saved.
        int antiAlias = prefs.getInt("anti_alias", 0);
        renderSettings.useImmersiveMode = true;
        renderSettings.useWakelock = true;
        renderSettings.useCompass = false;
        renderSettings.useAccelerometer = false;
        // Values 0 and 1 leave multisampling off. Higher values give (n - 1) * 2 samples: 2 gives
        // 2, 3 gives 4, 4 gives 6.
        if (antiAlias > 1)
        {
            renderSettings.numSamples = (antiAlias - 1) * 2;
        }

        // The anonymous subclass adds two hooks. create starts the game only if the archive
        // opened, and resume retries silent sign-in each time the game resumes.
        this.initialize(new ActivityCallback()
        {
            @Override
            public final void create()
            {
                // Gdx.files holds the object returned by createFiles, so the cast holds. When the
                // archive is not open, super.create() is skipped and the game never starts; the
                // dialog's OK button finishes the activity.
                if (((ResourceArchive)Gdx.files).isExpansionOpen())
                    super.create();
                else
                {
                    new AlertDialog.Builder(BaseGameActivity.this)
                            .setTitle("No Expansion can be opened")
                            .setMessage("File is corrupted. Uninstall and download again. If you still have the problem, don't give up, Send me an email or write down some review with \"1 Start\"\n" +
                                    "P.S: Don't try to edit game's data")
                            .setNeutralButton(android.R.string.ok, new FinishOnClickListener(
                                    BaseGameActivity.this)).create().show();
                }
            }

            @Override
            public final void resume()
            {
                super.resume();
                // signInClient stays null until it is set, for example by SignInRunnable during an
                // interactive sign-in. Until then this step only logs.
                if (!GameConfig.SKIP_SILENT_SIGN_IN)
                {
                    Log.d(TAG, "signInSilently()");
                    if (signInClient != null)
                        signInClient.silentSignIn()
                                .addOnCompleteListener(BaseGameActivity.this, new SilentSignInListener(BaseGameActivity.this));
                }
            }
        }, renderSettings);

        MobileAds.initialize(this, "ca-app-pub-0000000000000000~0000000000");

        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000001");
        // Reloads as soon as an interstitial closes, so the next showInterstitialAd call is likely
        // to find one ready.
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                loadInterstitialAd();
            }
        });

        // The rewarded ad reports to this activity through the RewardedVideoAdListener methods
        // below. Loading starts here and starts again after each close.
        rewardedAd = MobileAds.getRewardedVideoAdInstance(this);
        rewardedAd.setRewardedVideoAdListener(this);
        loadRewardedAd();

        loadInterstitialAd();
    }

    /**
     * The game's files over the APK assets; the listener's create() asks them whether the game data
     * can be opened.
     */
    @Override
    protected AndroidFiles createFiles() {
        return new ResourceArchive(getAssets(), this, true);
    }

    /**
     * Clears the flag before each request, so isRewardedLoaded reports false until
     * onRewardedVideoAdLoaded fires for this load.
     */
    final void loadRewardedAd() {
        this.rewardedLoaded = false;
        rewardedAd.loadAd("ca-app-pub-0000000000000000/0000000002", new AdRequest.Builder().build());
    }

    @Override
    public final boolean isRewardedLoaded() {
        return this.rewardedLoaded;
    }

    @Override
    public final void showRewardedAd() {
        // Posted to the UI thread because callers need not be on it. The runnable shows the ad if
        // it is loaded and otherwise starts a new load.
        runOnUiThread(new ShowRewardedAdRunnable(this));
    }

    @Override
    public final void showInterstitialAd() {
        // Posted to the UI thread as well. If no interstitial is loaded, the runnable only
        // requests one and nothing is shown on this call.
        runOnUiThread(new ShowInterstitialAdRunnable(this));
    }

    /** Request code used to invoke sign in user interactions. */
    static final int RC_SIGN_IN = 9001;
    /** Log tag for this class. */
    private static final String TAG = "BaseActivity";
    /**
     * Null until SignInRunnable builds it. signOut and the silent sign-in on resume do nothing
     * while it is null.
     */
    GoogleSignInClient signInClient = null;
    /**
     * Provides a handle to the snapshots API, which you will use to load, create and write snapshot
     * file data.
     */
    public SnapshotsClient snapshotsClient = null;
    /**
     * onStop dismisses it and drops the reference. dismissDialog dismisses it only while it is
     * showing and keeps the reference.
     */
    private ProgressDialog progressDialog;
    /**
     * This {@code GoogleSignInAccount} provides the glue for the different account-related APIs
     * of Google Play Services. This is null until the user is signed in.
     */
    GoogleSignInAccount signedInAccount = null;

    /**
     * Since a lot of operations use tasks, we can use a common handler for whenever one fails.
     *
     * @param exception The exception to evaluate.  Will try to display a more descriptive reason for
     *                  the exception.
     */
    final void showGamesError(Exception exception, String message) {
        String errorString = null;
        // Stays 0 when the exception is not an ApiException, null included. Such failures land in
        // case 0 and return without a dialog.
        int statusCode = 0;

        if (exception instanceof ApiException) {
            statusCode = ((ApiException) exception).getStatusCode();
        }

        // Each listed status code maps to its own string resource. Any other nonzero code gets the
        // generic unexpected-status text, filled with the code's name from GamesClientStatusCodes.
        switch (statusCode) {
            case 0:
                errorString = null;
                break;
            case 26591:
                errorString = getString(R.string.match_error_inactive_match);
                break;
            case 26597:
                errorString = getString(R.string.match_error_locally_modified);
                break;
            case 26595:
                errorString = getString(R.string.match_error_already_rematched);
                break;
            case 26506:
                errorString = getString(R.string.network_error_operation_failed);
                break;
            case 8:
                errorString = getString(R.string.internal_error);
                break;
            case 26581:
                errorString = getString(R.string.status_multiplayer_error_not_trusted_tester);
                break;
            default:
                errorString =
                        getString(
                                R.string.unexpected_status, GamesClientStatusCodes.getStatusCodeString(statusCode));
        }

        if (errorString == null) {
            return;
        }

        // The first line of the dialog combines the caller's message, the numeric code and the
        // exception; the code-specific text goes on the second line.
        String prefix = getString(R.string.status_exception_error, message, statusCode, exception);

        new AlertDialog.Builder(this)
                .setTitle("Error")
                .setMessage(prefix + "\n" + errorString)
                .setNeutralButton(android.R.string.ok, null)
                .show();
    }

    /**
     * Called when we are disconnected from the Google APIs.
     */
    public final void onDisconnected() {
        Log.d(TAG, "onDisconnected()");

        // Clearing the account makes isSignedIn return false and makes getPlayerName fall back to
        // "Player".
        this.snapshotsClient = null;
        this.signedInAccount = null;
    }

    /**
     * Called when we successfully sign in to the Google APIs.
     *
     * @param googleSignInAccount The account for the signed in user.
     */
    final void onConnected(GoogleSignInAccount googleSignInAccount) {
        Log.d(TAG, "onConnected(): connected to Google APIs");

        // The snapshots client is rebuilt only when a different account object arrives. A repeat
        // call with the same instance keeps the existing client.
        if (this.signedInAccount != googleSignInAccount) {
            this.signedInAccount = googleSignInAccount;
            snapshotsClient = Games.getSnapshotsClient(this, this.signedInAccount);
        }
    }


    /** {@inheritDoc} */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Only RC_SIGN_IN results are handled here. Every request code, this one included, still
        // reaches super afterwards.
        switch (requestCode) {
            case RC_SIGN_IN:
                Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(intent);
                try {
                    // getResult rethrows a failed sign-in as ApiException. On failure the sign-in
                    // state is cleared and the message is shown, using signin_other_error when the
                    // exception carries no text.
                    onConnected(task.getResult(ApiException.class));
                } catch (ApiException apiException) {
                    String message = apiException.getMessage();
                    if (message == null || message.isEmpty()) {
                        message = getString(R.string.signin_other_error);
                    }
                    onDisconnected();
                    new AlertDialog.Builder(this).setMessage(message)
                            .setNeutralButton(android.R.string.ok, null).show();
                }

                break;
        }
        super.onActivityResult(requestCode, resultCode, intent);
    }

    /**
     * Adds at the tail while takePendingMessage reads from the head, so messages come out in the
     * order they were enqueued.
     */
    final void enqueuePendingMessage(String message)
    {
        synchronized(this.syncLock)
        {
            this.pendingMessages.addLast(message);
        }
    }

    @Override
    public final String takePendingMessage()
    {
        synchronized(this.syncLock)
        {
            // Returns null on an empty queue instead of calling removeFirst, which throws when the
            // libGDX Queue is empty.
            return this.pendingMessages.size == 0 ? null : this.pendingMessages.removeFirst();
        }
    }

    @Override
    public final void startSignIn()
    {
        // The runnable builds a new client and opens the sign-in screen; its result returns
        // through onActivityResult under RC_SIGN_IN.
        runOnUiThread(new SignInRunnable(this));
    }

    @Override
    public final void signOut()
    {
        // Skipped when no client exists, because SignOutRunnable uses signInClient without
        // checking it.
        if (this.signInClient != null)
            runOnUiThread(new SignOutRunnable(this));
    }

    @Override
    public final boolean isSignedIn() {
        // Follows signedInAccount, which onConnected sets and onDisconnected clears.
        return this.signedInAccount != null;
    }

    @Override
    public boolean isLoading() {
        return false;
    }

    @Override
    public void reloadSlots() {

    }

    @Override
    public FileHandleResolver getFileHandleResolver() {
        return null;
    }

    @Override
    public void writeSlot(int slot, byte[] data) {

    }

    @Override
    public byte[] readSlot(int slot) {
        return new byte[0];
    }

    @Override
    public boolean deleteSlot(int slot) {
        return false;
    }

    @Override
    public boolean hasSlot(int slot) {
        return false;
    }

    @Override
    public final String getPlayerName()
    {
        return this.signedInAccount != null ? this.signedInAccount.getDisplayName() : "Player";
    }

    @Override
    protected void onStop()
    {
        // The progress dialog is dismissed and dropped before stopping, which also leaves
        // dismissDialog with nothing to do.
        if (this.progressDialog != null)
        {
            this.progressDialog.dismiss();
            this.progressDialog = null;
        }

        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Releases the rewarded ad. onResume resumes it and onPause pauses it, so it follows the
        // activity's lifecycle.
        if (rewardedAd != null) {
            rewardedAd.destroy(this);
        }
        super.onDestroy();
    }

    @Override
    protected void onResume()
    {
        if (rewardedAd != null) {
            rewardedAd.resume(this);
        }
        super.onResume();
        // Registered only while the activity is in the foreground, paired with the unregister in
        // onPause under the same null check.
        if (this.registrationReceiver != null) {
            registerReceiver(this.registrationReceiver, new IntentFilter("registrationFlareComplete"));
        }
    }

    @Override
    protected void onPause() {
        if (this.registrationReceiver != null) {
            unregisterReceiver(this.registrationReceiver);
        }
        if (rewardedAd != null) {
            rewardedAd.pause(this);
        }
        super.onPause();
    }

    final void loadInterstitialAd()
    {
        // Skips the request while one is in flight or an ad is already waiting. This keeps the
        // calls from onCreate, onAdClosed and ShowInterstitialAdRunnable from stacking loads.
        if (!interstitialAd.isLoading() && !interstitialAd.isLoaded()) {
            AdRequest adRequest = new AdRequest.Builder().build();
            interstitialAd.loadAd(adRequest);
        }
    }

    public final void dismissDialog()
    {
        if (this.progressDialog != null && this.progressDialog.isShowing()) {
            this.progressDialog.dismiss();
        }
    }

    @Override
    public void onRewardedVideoAdLoaded() {
        // The only place the flag is set to true; loadRewardedAd clears it again.
        this.rewardedLoaded = true;
    }

    @Override
    public void onRewardedVideoAdOpened() {
        // Raises AppManager's rewardedVideoShowing flag while the ad is on screen;
        // onRewardedVideoAdClosed lowers it.
        AppManager.getInstance().rewardedVideoShowing.set(true);
    }

    @Override
    public void onRewardedVideoStarted() {

    }

    @Override
    public void onRewardedVideoAdClosed() {
        // Lowers the showing flag and requests the next ad, which also clears rewardedLoaded until
        // that ad loads.
        AppManager.getInstance().rewardedVideoShowing.set(false);
        this.loadRewardedAd();
    }

    @Override
    public void onRewardedVideoAdLeftApplication() {

    }

    @Override
    public void onRewardedVideoAdFailedToLoad(int errorCode) {

    }
}
