package app.updater;

import android.app.Activity;
import android.content.DialogInterface;

/** UpdateDialogDismissListener — once the update notice is closed, offers the update itself. */
public final class UpdateDialogDismissListener implements DialogInterface.OnDismissListener {
    public final Activity activity;
    public final UpdateInfo info;

    public UpdateDialogDismissListener(Activity activity, UpdateInfo info) {
        this.activity = activity;
        this.info = info;
    }

    @Override
    public final void onDismiss(DialogInterface dialog) {
        UpdateChecker.showUpdateDialog(activity, info);
    }
}
