/*
 * Completion handler for sign-out. It logs success or shows a games error dialog on failure, and
 * in both cases clears the activity's account and snapshots client through onDisconnected.
 */
package unnamed;

import android.util.Log;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

final class SignOutListener implements OnCompleteListener
{
    private final BaseGameActivity activity;

    @Override
    public final void onComplete(Task task)
    {
        if (task.isSuccessful())
            Log.d("BaseActivity", "signOut(): success");
        else
            this.activity.showGamesError(task.getException(), "signOut() failed!");

        this.activity.onDisconnected();
    }

    SignOutListener(BaseGameActivity activity)
    {
        this.activity = activity;
    }
}
