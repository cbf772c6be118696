package app.overlay;

import app.overlay2.OverlayController;
import app.overlay2.OverlayViewHandler;
import app.ui.UiUtils;

/** SaveNodesCallback — reports a failed save of the mapping editor's nodes into the active config. */
public final class SaveNodesCallback {
    /** The controller's reset generation when the save started. */
    public final int generation;
    public final OverlayViewHandler handler;

    public SaveNodesCallback(int generation, OverlayViewHandler handler) {
        this.generation = generation;
        this.handler = handler;
    }

    /** Logs the failure and, unless the overlay was reset since the save started, shows it. */
    public final void onMessage(String message) {
        UiUtils.logMessage("Failed to save nodes: ", message, "OverlayController");
        OverlayController controller = handler.controller;
        if (generation == controller.resetGeneration) {
            controller.enqueueToast(message);
        }
    }
}
