package app.overlay;

/**
 * Kind 0 reports "No bundle selected". Every other kind reports "Config not found".
 */
public final class MessageTask2 implements Runnable {
    public final int kind;
    public final ResultPanelCallback callback;

    public MessageTask2(ResultPanelCallback callback, int i) {
        this.kind = i;
        this.callback = callback;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                callback.onMessage("No bundle selected");
                return;
            default:
                callback.onMessage("Config not found");
                return;
        }
    }
}
