package app.overlay3;

/** ReportErrorRunnable — hands an error message to a pattern presenter; kind (0 load, 1 rename failure) is not needed to show it. */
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
