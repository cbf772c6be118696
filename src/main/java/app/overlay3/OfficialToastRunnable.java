package app.overlay3;

/** OfficialToastRunnable — why a pattern rename cannot start: 1 no bundle, 2 config missing or official. */
public final class OfficialToastRunnable implements Runnable {
    public final PatternResultPresenter target;
    public final int kind;

    public OfficialToastRunnable(PatternResultPresenter target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public void run() {
        target.onMessage(kind == 1 ? "No bundle selected" : "Config not found or is official");
    }
}
