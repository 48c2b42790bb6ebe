/*
 * Handles the result of the silent sign-in started when the game resumes. Success passes the
 * returned account to onConnected, which rebuilds the snapshots client if the account changed.
 * Failure logs the exception and clears sign-in state through onDisconnected, so isSignedIn then
 * reports false.
 */
package unnamed;

import android.util.Log;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

final class SilentSignInListener implements OnCompleteListener
{
    private final BaseGameActivity activity;

    @Override
    public final void onComplete(Task task)
    {
        if (task.isSuccessful())
        {
            Log.d("BaseActivity", "signInSilently(): success");
            this.activity.onConnected((GoogleSignInAccount)task.getResult());
        }
        else
        {
            Log.d("BaseActivity", "signInSilently(): failure", task.getException());
            this.activity.onDisconnected();
        }
    }

    SilentSignInListener(BaseGameActivity activity)
    {
        this.activity = activity;
    }
}
