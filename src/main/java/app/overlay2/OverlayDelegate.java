package app.overlay2;

import app.overlay.ActionKind;
import app.overlay.ApplyCallback;
import app.overlay.BundleCallback2;
import app.overlay.BundleHolder;
import app.overlay.CloseListener;
import app.overlay.FloatingPanel2;
import app.overlay.OverlayCallbacks;
import app.overlay.ResetCallback;

/**
 * Holds the overlay controller for the callback interfaces it implements.
 */
public final class OverlayDelegate implements
        OverlayCallbacks,
        ActionKind,
        CloseListener,
        ResetCallback,
        BundleHolder,
        BundleCallback2,
        FloatingPanel2,
        ApplyCallback {

    /**
     * Strong reference: the controller stays reachable as long as anything holding this delegate
     * through one of its interfaces does.
     */
    public final OverlayController controller;

    public OverlayDelegate(OverlayController controller) {
        this.controller = controller;
    }
}
