/*
 * Reports one of three fixed messages to a RecoilModuleTask through onMessage, choosing the
 * message by kind.
 */
package app.ui2;

import app.core.RecoilModuleTask;

public final class ToastRunnable2 implements Runnable {
    public final int kind;
    public final RecoilModuleTask reporter;

    public ToastRunnable2(RecoilModuleTask reporter, int kind) {
        this.kind = kind;
        this.reporter = reporter;
    }

    @Override
    public final void run() {
        // Kinds 0 and 1 each have their own message. Every other value, including negatives, falls
        // to the default message.
        switch (kind) {
            case 0:
                reporter.onMessage("No bundle or active config");
                return;
            case 1:
                reporter.onMessage("Config not found");
                return;
            default:
                reporter.onMessage("No bundle selected");
                return;
        }
    }
}
