/*
 * Dialog button handler that finishes the given activity. The only constructor sets finishOnClose
 * to true, so every click finishes it.
 */
package unnamed;

import android.content.DialogInterface;

final class FinishOnClickListener implements DialogInterface.OnClickListener
{
    private final BaseGameActivity activity;
    private final boolean finishOnClose;

    @Override
    public final void onClick(DialogInterface dialog, int which)
    {
        if (this.finishOnClose)
            this.activity.finish();
    }

    FinishOnClickListener(BaseGameActivity activity)
    {
        this.activity = activity;
        this.finishOnClose = true;
    }
}
