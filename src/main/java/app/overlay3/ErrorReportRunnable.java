package app.overlay3;

/**
 * ErrorReportRunnable — a GeneralPatternConfigManager result posted to the main thread: 5 done,
 * else a failure (0 no active config, 1 no user, 2 config not found, 3 context changed, 4 the
 * pattern could not be written).
 */
public final class ErrorReportRunnable implements Runnable {
    public final PatternCallback callback;
    public final int kind;

    public ErrorReportRunnable(PatternCallback callback, int kind) {
        this.callback = callback;
        this.kind = kind;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                callback.onMessage("No active server config");
                return;
            case 2:
                callback.onMessage("Config not found");
                return;
            case 3:
                callback.onMessage("context shifted");
                return;
            case 4:
                callback.onMessage("Permission denied");
                return;
            case 5:
                callback.onDone();
                return;
            default:
                callback.onMessage("No bundle selected");
        }
    }
}
