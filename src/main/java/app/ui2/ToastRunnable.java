/*
 * Relays one of two fixed messages to a DialogCallback when run. Kind 0 reports a config that was
 * not found or is official, and any other kind reports that no bundle is selected.
 */
package app.ui2;

public final class ToastRunnable implements Runnable {

    public final int kind;
    public final DialogCallback owner;

    public ToastRunnable(DialogCallback toastHelper, int param) {
        this.kind = param;
        this.owner = toastHelper;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                this.owner.onMessage("Config not found or is official");
                return;

            default:
                this.owner.onMessage("No bundle selected");
                return;
        }
    }
}
