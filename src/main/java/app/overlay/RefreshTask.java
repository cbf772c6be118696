package app.overlay;

/**
 * Kind 0 only updates the layout. Any other kind also calls requestLayout to force a new layout
 * pass.
 */
public final class RefreshTask implements Runnable {
    public final int kind;
    public final DragHost host;

    public RefreshTask(DragHost host, int kind) {
        this.kind = kind;
        this.host = host;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                host.updateLayout();
                return;
            default:
                DragHost h = host;
                h.updateLayout();
                h.requestLayout();
        }
    }
}
