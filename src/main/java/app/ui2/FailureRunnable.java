package app.ui2;

import app.net.ShareCallback;

/** FailureRunnable — posts a config failure (kind 0 load, 1 rename) to a panel callback. */
public final class FailureRunnable implements Runnable {
    public final ShareCallback callback;
    public final String message;
    public final int kind;

    public FailureRunnable(ShareCallback callback, String message, int kind) {
        this.callback = callback;
        this.message = message;
        this.kind = kind;
    }

    @Override
    public final void run() {
        callback.onMessage(message);
    }
}
