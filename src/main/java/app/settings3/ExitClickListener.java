package app.settings3;

import android.content.DialogInterface;
import android.os.Process;

/** ExitClickListener — ends the app, so a setting read at start-up (touch compatibility) applies on the next start. */
public final class ExitClickListener implements DialogInterface.OnClickListener {

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        Process.killProcess(Process.myPid());
    }
}
