package app.overlay3;

/** ReportErrorRunnable — hands a load (kind 0) or rename (1) error message to a pattern presenter. */
public final class ReportErrorRunnable implements Runnable {
    public final PatternResultPresenter target;
    public final String message;

    public ReportErrorRunnable(PatternResultPresenter target, String message, int kind) {
        this.target = target;
        this.message = message;
    }

    @Override
    public void run() {
        target.onMessage(message);
    }
}
