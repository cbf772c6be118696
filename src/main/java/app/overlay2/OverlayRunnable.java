/*
 * Runs one window operation on the controller's overlays, chosen by a type fixed at construction.
 * The operations are adding or removing the mapping overlay, adding or removing the config switch
 * panel, redrawing the mapping editor's graph, and adding the macro position editor with its
 * toolbar. Any other type advances the toast queue. mappingOverlayAdded records whether the
 * mapping overlay is in the window, so add and remove each happen only once.
 */
package app.overlay2;

import android.view.View;
import android.view.ViewManager;

import app.overlay.FloatingPanel;
import app.overlay.KeyInputOverlay;
import app.overlay.NodeView;
import app.overlay.OverlayEditorView;
import app.overlay.PanelTask;
import app.overlay.ViewRefreshTask;

/**
 * Runnable that performs one overlay window operation, chosen by type.
 */
public final class OverlayRunnable implements Runnable {

    public final int type;
    public final OverlayController controller;

    /**
     * Constructor.
     *
     * @param controller controller.
     * @param type       runnable type.
     */
    public OverlayRunnable(OverlayController controller, int type) {
        this.type = type;
        this.controller = controller;
    }

    @Override
    public void run() {
        switch (type) {
            case 0:
                // Without this flag check, a second addView of an already added view would be
                // attempted.
                if (!controller.mappingOverlayAdded) {
                    NodeView overlay = controller.mappingOverlay;
                    controller.windowManager.addView(overlay, controller.mappingParams);
                    controller.mappingOverlayAdded = true;
                }
                break;
            case 1:
                NodeView overlay = controller.mappingOverlay;
                if (overlay != null && controller.mappingOverlayAdded) {
                    controller.windowManager.removeView(overlay);
                    controller.mappingOverlayAdded = false;
                }
                break;
            case 2:
                FloatingPanel panel = controller.configSwitch;
                // Cleared before re-adding so the panel counts as shown again. PanelTask type 1 is
                // posted so that it runs after the panel is attached.
                panel.dismissed = false;
                panel.windowManager.addView(panel, panel.windowParams);
                panel.post(new PanelTask(panel, 1));
                break;
            case 3:
                FloatingPanel overlayPanel = controller.configSwitch;
                // Removes the panel only while it is attached, and any exception from removeView
                // is ignored.
                try {
                    if (overlayPanel != null && overlayPanel.getParent() != null) {
                        overlayPanel.windowManager.removeView(overlayPanel);
                    }
                } catch (Exception ignore) {
                }
                break;
            case 4:
                KeyInputOverlay inputOverlay = controller.mappingEditor;
                View view = inputOverlay.graphView;
                if (view != null) {
                    view.invalidate();
                }
                break;
            case 5:
                OverlayEditorView editorView = controller.macroPositionEditor;
                if (editorView != null) {
                    ViewManager manager = editorView.windowManager;
                    // The touch layer is added before the toolbar. layoutAdded then records that
                    // both are in the window, and the posted refresh runs after attachment.
                    manager.addView(editorView, editorView.touchParams);
                    manager.addView(editorView.toolbar, editorView.toolbarParams);
                    editorView.layoutAdded = true;
                    editorView.post(new ViewRefreshTask(editorView, 0));
                }
                break;
            default:
                // The empty check and the update to toastShowing happen under the queue's lock, so
                // they stay consistent with other code that locks the same queue.
                synchronized (controller.toastQueue) {
                    if (!controller.toastQueue.isEmpty()) {
                        controller.showNextToast();
                    } else {
                        controller.toastShowing = false;
                    }
                    break;
                }
        }
    }
}
