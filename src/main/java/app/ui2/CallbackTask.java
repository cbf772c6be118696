package app.ui2;

import app.overlay.ResultPanelCallback;

/** CallbackTask — hands a failure message (kind 0 load failed, 1 rename failed) to a ResultPanelCallback. */
public final class CallbackTask implements Runnable {
    public final ResultPanelCallback callback;
    public final String message;
    public final int kind;

    public CallbackTask(ResultPanelCallback callback, String message, int kind) {
        this.callback = callback;
        this.message = message;
        this.kind = kind;
    }

    @Override
    public final void run() {
        callback.onMessage(message);
    }
}
