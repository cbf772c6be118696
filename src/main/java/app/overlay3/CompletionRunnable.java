package app.overlay3;

import moe.heroman.eventtest.R;
import moe.heroman.eventtest.floatingservice.FloatingService;

/**
 * CompletionRunnable — the end of a create or rename on a BundlePickerView: the spinner and the
 * popup go, the list is rebuilt on the current tab and the success text is shown.
 */
public final class CompletionRunnable implements Runnable {
    public final OverlayCallback owner;
    public final int kind;

    public CompletionRunnable(OverlayCallback owner, int kind) {
        this.owner = owner;
        this.kind = kind;
    }

    @Override
    public final void run() {
        BundlePickerView panel = owner.panel;
        panel.setLoadingVisible(false);
        panel.removeOverlay(panel.overlayLayer);
        panel.refreshBundleList(panel.currentTab);
        FloatingService.instance.dispatchToController(panel.getContext().getString(R.string.deleted));
    }
}
