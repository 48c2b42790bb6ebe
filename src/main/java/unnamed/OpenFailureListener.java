/*
 * Relays a failed snapshot-open task to the activity, which reports the exception together with a
 * fixed message through showGamesError.
 */
package unnamed;

import com.google.android.gms.tasks.OnFailureListener;

/**
 * Shows an error when a snapshot could not be opened for deletion.
 */
public final class OpenFailureListener implements OnFailureListener {
    private final BaseGameActivity activity;

    @Override
    public final void onFailure(Exception e) {
        this.activity.showGamesError(e, "There was a problem opening a snapshot!");
    }

    public OpenFailureListener(BaseGameActivity activity) {
        this.activity = activity;
    }
}
