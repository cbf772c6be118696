package app.overlay3;

import app.config.ExportCallback;
import app.task.TaskHolder;
import app.ui2.DispatchHolder;

/**
 * DispatchRunnable — a result posted to the main thread when a manager has nothing to work on:
 * 12 (DispatchHolder) and 5, 6 (TaskHolder) no user selected, 11 nothing to export, 3 a failed
 * create ends the picker's loading state.
 */
public final class DispatchRunnable implements Runnable {
    public final int kind;
    public final Object target;

    public DispatchRunnable(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 3:
                ((OverlayCallback) target).panel.setLoadingVisible(false);
                return;
            case 11:
                ((ExportCallback) target).onStart();
                return;
            case 12:
                ((DispatchHolder) target).onMessage("No bundle selected");
                return;
            default:
                ((TaskHolder) target).onMessage("No bundle selected");
        }
    }
}
