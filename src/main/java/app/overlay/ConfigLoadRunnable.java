package app.overlay;

/**
 * Kind 0 reports completion through onDone. Any other kind reports "Config not found" through
 * onMessage.
 */
public final class ConfigLoadRunnable implements Runnable {
    public final int kind;
    public final MessageCallback callback;

    public ConfigLoadRunnable(MessageCallback callback, int i) {
        this.kind = i;
        this.callback = callback;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                callback.onDone();
                return;
            default:
                callback.onMessage("Config not found");
                return;
        }
    }
}
