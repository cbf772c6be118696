package app.overlay;

/**
 * Kind 0 reports "No bundle selected" and kind 1 reports "Config not found". Any other kind
 * reports "Name already exists".
 */
public final class ValidationMessageTask implements Runnable {
    public final int kind;
    public final ResultPanelCallback callback;

    public ValidationMessageTask(ResultPanelCallback callback, int i) {
        this.kind = i;
        this.callback = callback;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                callback.onMessage("No bundle selected");
                return;
            case 1:
                callback.onMessage("Config not found");
                return;
            default:
                callback.onMessage("Name already exists");
                return;
        }
    }
}
