package app.overlay3;

/** MessageRunnable2 — posts a pattern failure message (kind 1: the save failed) to its callback. */
public final class MessageRunnable2 implements Runnable {
    public final PatternCallback callback;
    public final String message;
    public final int kind;

    public MessageRunnable2(PatternCallback callback, String message, int kind) {
        this.callback = callback;
        this.message = message;
        this.kind = kind;
    }

    @Override
    public final void run() {
        callback.onMessage(message);
    }
}
