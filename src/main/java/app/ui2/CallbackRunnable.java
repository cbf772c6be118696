/*
 * Defers one call on a MessageListener: kind 0 calls onDone, kind 1 reports that no bundle was
 * selected, and any other kind reports that no config was found.
 */
package app.ui2;

public final class CallbackRunnable implements Runnable {
    public final MessageListener target;
    public final int kind;

    public CallbackRunnable(MessageListener target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public void run() {
        switch (kind) {
            case 0: target.onDone();                     break;
            case 1: target.onMessage("No bundle selected"); break;
            default: target.onMessage("Config not found");  break;
        }
    }
}
