/*
 * Dialog button handler that asks again for storage write permission under
 * STORAGE_PERMISSION_CODE, so the answer matches the activity's direct request; which button was
 * clicked is ignored.
 */
package unnamed;

import android.Manifest;
import android.content.DialogInterface;

final class PermissionRequestListener implements DialogInterface.OnClickListener
{
    private final BaseGameActivity activity;

    @Override
    public final void onClick(DialogInterface dialog, int which)
    {
        this.activity.requestPermissions(
                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                BaseGameActivity.STORAGE_PERMISSION_CODE);
    }

    PermissionRequestListener(BaseGameActivity activity)
    {
        this.activity = activity;
    }
}
