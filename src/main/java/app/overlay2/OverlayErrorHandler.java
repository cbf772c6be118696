/*
 * Reacts to the outcome of overlay loads and bundle switches, chosen by type, and always logs
 * failures. index records the controller's resetGeneration when the handler was made. Follow-up
 * actions run only while it still matches, so results from a superseded load are only logged.
 */
package app.overlay2;

import app.overlay.MessageCallback;
import app.overlay.NodeView;
import app.ui.UiUtils;
import moe.heroman.eventtest.R;

/**
 * Handles errors, callbacks and actions related with overlay actions.
 */
public final class OverlayErrorHandler implements MessageCallback {

    public final int type, index;
    public final OverlayController controller;

    /**
     * Constructor.
     *
     * @param controller controller.
     * @param index      generation index.
     * @param type       handler type.
     */
    public OverlayErrorHandler(OverlayController controller, int index, int type) {
        this.type = type;
        this.controller = controller;
        this.index = index;
    }

    @Override
    public void onMessage(String message) {
        switch (type) {
            case 0:
                UiUtils.logMessage("Failed to switch bundle: ", message, "OverlayController");
                break;
            case 1:
                String prefix = "Failed to load nodes: ";
                UiUtils.logMessage(prefix, message, "OverlayController");
                // A current node-load failure queues a toast and requests a toggle of the mapping
                // editor. It then refreshes the mapping if the overlay is enabled.
                if (index == controller.resetGeneration) {
                    controller.enqueueToast(controller.service.getString(R.string.toast_load_nodes_failed));
                    controller.overlayManager.requestToggle(OverlayType.MAPPING_EDITOR);
                    if (controller.overlayEnabled) {
                        controller.refreshMapping();
                    }
                }
                break;
            default:
                UiUtils.logMessage("Failed to load overlay nodes: ", message, "OverlayController");
                if (index == controller.resetGeneration) {
                    // Clears the mapping overlay's nodes and redraws, so no nodes from the failed
                    // load stay on screen.
                    NodeView nodeView = controller.mappingOverlay;
                    nodeView.nodes.clear();
                    nodeView.invalidate();
                }
                break;
        }
    }

    @Override
    public void onDone() {
        String s = controller.editingConfigId;
        // On success, the mapping is refreshed only when this handler's generation is still
        // current and the overlay is enabled.
        if (!OverlayController.isStaleGeneration(controller, index)) {
            if (controller.overlayEnabled) {
                controller.refreshMapping();
            }
        }
    }
}
