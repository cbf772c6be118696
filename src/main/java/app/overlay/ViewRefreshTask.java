package app.overlay;

/**
 * ViewRefreshTask — re-places the position editor's toolbar clear of a cutout: kind 0 once the
 * editor is added, kind 1 after a configuration change, which also re-lays out and redraws.
 */
public final class ViewRefreshTask implements Runnable {
    public final OverlayEditorView view;
    public final int kind;

    public ViewRefreshTask(OverlayEditorView view, int kind) {
        this.view = view;
        this.kind = kind;
    }

    @Override
    public final void run() {
        view.updateToolbarPosition();
        if (kind == 1) {
            view.requestLayout();
            view.invalidate();
        }
    }
}
