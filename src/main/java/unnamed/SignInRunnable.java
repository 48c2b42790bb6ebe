/*
 * Builds a fresh sign-in client on every run, asking for default sign-in plus the Games and Drive
 * app-folder scopes, and stores it in the activity's signInClient. It then launches the
 * interactive sign-in screen, whose result returns to the activity's onActivityResult under
 * RC_SIGN_IN.
 */
package unnamed;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.drive.Drive;
import com.google.android.gms.games.Games;

final class SignInRunnable implements Runnable
{
    private final BaseGameActivity activity;

    @Override
    public final void run()
    {
        this.activity.signInClient = GoogleSignIn.getClient(this.activity, new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN).requestScopes(Games.SCOPE_GAMES_LITE).requestScopes(Games.SCOPE_GAMES).requestScopes(Drive.SCOPE_APPFOLDER).build());
        this.activity.startActivityForResult(this.activity.signInClient.getSignInIntent(), BaseGameActivity.RC_SIGN_IN);
    }

    SignInRunnable(BaseGameActivity activity)
    {
        this.activity = activity;
    }
}
