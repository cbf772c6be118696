/*
 * Wraps one OverlayController behind the overlay callback interfaces it declares. It adds no
 * behaviour of its own, and the controller is its only state.
 */
package app.overlay2;

import app.overlay.NodeTypeChangedListener;
import app.overlay.BundleHolder;
import app.overlay.OnCloseListener;
import app.overlay.FloatingPanel2;
import app.overlay.OnNodeDoubleClickListener;
import app.overlay.NodeTypeExistsChecker;

/**
 * Holds the overlay controller for the callback interfaces it implements.
 */
public final class OverlayDelegate implements
        OnNodeDoubleClickListener,
        OnCloseListener,
        NodeTypeExistsChecker,
        BundleHolder,
        NodeTypeChangedListener,
        FloatingPanel2 {

    public final OverlayController controller;

    public OverlayDelegate(OverlayController controller) {
        this.controller = controller;
    }
}
