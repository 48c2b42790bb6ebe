/*
 * UI-thread task that signs out through the activity's client and reports completion to a
 * SignOutListener scoped to the activity.
 */
package unnamed;

final class SignOutRunnable implements Runnable
{
    private final BaseGameActivity activity;

    @Override
    public final void run()
    {
        this.activity.signInClient.signOut().addOnCompleteListener(this.activity, new SignOutListener(this.activity));
    }

    SignOutRunnable(BaseGameActivity activity)
    {
        this.activity = activity;
    }
}
