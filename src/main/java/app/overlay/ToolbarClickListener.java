/*
 * Tap handler for the mapping toolbar that reaches the OverlayController through the toolbar's
 * NodeProvider and acts on its mapping editor. Cases 0 and 2 refill the editor with cloned copies
 * of controller.pendingNodes, and case 0 also toggles the editor overlay. Case 1 drops a new node
 * at a random spot, case 3 flips the editor's lock and mirrors it on the toolbar, and any other
 * case saves the editor's nodes through MappingConfigManager. Save results come back through
 * SaveNodesCallback, which is tagged with the controller's resetGeneration at tap time.
 */
package app.overlay;

import android.os.Handler;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import app.action.BaseAction;
import app.config.ConfigCallback;
import app.overlay2.OverlayController;
import app.overlay2.OverlayType;
import app.overlay2.OverlayViewHandler;
import app.ui2.SelectionCallback;

/**
 * Dispatches toolbar taps by caseId, and each branch does nothing when no NodeProvider is set.
 * The listener is cast to OverlayViewHandler, so any other NodeProvider implementation throws
 * ClassCastException here.
 */
public final class ToolbarClickListener implements View.OnClickListener {
    public final int caseId;
    /**
     * Its listener is read again on every tap, so replacing that listener takes effect on the next
     * click.
     */
    public final FloatingToolbar owner;

    public ToolbarClickListener(FloatingToolbar toolbar, int i) {
        this.caseId = i;
        this.owner = toolbar;
    }

    @Override
    public final void onClick(View view) {
        switch (this.caseId) {
            case 0: {
                FloatingToolbar floatingToolbar2 = this.owner;
                NodeProvider listener = floatingToolbar2.toolbarClickListener;
                if (listener != null) {
                    OverlayController controller = ((OverlayViewHandler) listener).controller;
                    ArrayList arrayList;
                    // Both the saved nodes and the editor must exist; otherwise the editor keeps
                    // its current nodes.
                    if (controller.pendingNodes != null && controller.mappingEditor != null) {
                    arrayList = new ArrayList();
                    for (BaseAction baseNode : controller.pendingNodes) {
                        // Each node passes through cloneNode before reaching the editor; null
                        // results are dropped, so the editor can receive fewer nodes than
                        // pendingNodes holds.
                        BaseAction baseNode2 = OverlayController.cloneNode(controller, baseNode);
                        if (baseNode2 == null) continue;
                        arrayList.add(baseNode2);
                    }
                    controller.mappingEditor.replaceNodes(arrayList);
                    }
                    // Runs even when the rebuild was skipped: cancelling closes the editor, which
                    // then holds the restored nodes.
                    controller.overlayManager.requestToggle(OverlayType.MAPPING_EDITOR);
                    // The mapping is refreshed only while the overlay is enabled.
                    if (controller.overlayEnabled) {
                        controller.refreshMapping();
                    }
                }
                return;
            }
            case 1: {
                // Adds a node at a random spot inside the view, keeping a margin from the edges
                FloatingToolbar floatingToolbar3 = this.owner;
                NodeProvider toolbarClickListener = floatingToolbar3.toolbarClickListener;
                if (toolbarClickListener != null) {
                    KeyInputOverlay keyInputOverlay = ((OverlayViewHandler) toolbarClickListener).controller.mappingEditor;
                    if (keyInputOverlay != null) {
                        MindMapView graphView = keyInputOverlay.graphView;
                        int width = graphView.getWidth();
                        int height = graphView.getHeight();
                        // Example: for a 1000 by 800 px view where dpToPx(50) returns 100, x falls
                        // in 100..899 and y in 100..699.
                        int padding = graphView.dpToPx(50);
                        // Math.max(1, ...) keeps the range positive when the view is narrower than
                        // two paddings: width 150 with padding 100 gives -50, which is clamped to
                        // 1, so x is exactly 100.
                        int x = padding + (int)(Math.random() * Math.max(1, width - padding * 2));
                        int y = padding + (int)(Math.random() * Math.max(1, height - padding * 2));
                        graphView.addNodeAt(x, y);
                    }
                }
                return;
            }
            case 2: {
                FloatingToolbar floatingToolbar = this.owner;
                NodeProvider listener = floatingToolbar.toolbarClickListener;
                if (listener != null) {
                    OverlayController controller = ((OverlayViewHandler) listener).controller;
                    ArrayList arrayList;
                    // Same restore as case 0, but the editor overlay is not toggled and the
                    // mapping is not refreshed.
                    if (controller.pendingNodes != null && controller.mappingEditor != null) {
                    arrayList = new ArrayList();
                    for (BaseAction baseNode : controller.pendingNodes) {
                        BaseAction baseNode2 = OverlayController.cloneNode(controller, baseNode);
                        if (baseNode2 == null) continue;
                        arrayList.add(baseNode2);
                    }
                    controller.mappingEditor.replaceNodes(arrayList);
                    }
                }
                return;
            }
            case 3: {
                FloatingToolbar floatingToolbar4 = this.owner;
                NodeProvider toolbarClickListener2 = floatingToolbar4.toolbarClickListener;
                if (toolbarClickListener2 != null) {
                    OverlayController controller2 = ((OverlayViewHandler) toolbarClickListener2).controller;
                    KeyInputOverlay keyInputOverlay = controller2.mappingEditor;
                    if (keyInputOverlay != null) {
                        MindMapView graphView2 = keyInputOverlay.graphView;
                        // A missing graph view counts as unlocked, so the tap then locks the
                        // editor.
                        boolean locked = graphView2 != null && graphView2.locked;
                        boolean newLocked = !locked;
                        keyInputOverlay.setLocked(newLocked);
                        // The toolbar updated here is the controller's mappingToolbar, which need
                        // not be the owner that received the tap.
                        FloatingToolbar floatingToolbar = controller2.mappingToolbar;
                        if (floatingToolbar != null) {
                            floatingToolbar.updateLockView(newLocked);
                        }
                    }
                }
                return;
            }
            default: {
                // Saves the current nodes into the active config; official configs are copied first
                FloatingToolbar floatingToolbar = this.owner;
                NodeProvider listener2 = floatingToolbar.toolbarClickListener;
                if (listener2 != null) {
                    OverlayViewHandler viewHandler = (OverlayViewHandler) listener2;
                    OverlayController controller3 = viewHandler.controller;
                    // The generation is read at tap time and stored in the callback together with
                    // the view handler.
                    int id = controller3.resetGeneration;
                    SaveNodesCallback callback = new SaveNodesCallback(id, viewHandler);
                    if (controller3.mappingEditor == null) {
                        // Early failures go synchronously through callback.onMessage. Later ones are
                        // posted to mainHandler, so they arrive after onClick returns.
                        callback.onMessage("No mapping editor view");
                    } else {
                        MappingConfigManager manager = MappingConfigManager.getInstance();
                        String configId = manager.activeConfigId;
                        if (configId == null) {
                            callback.onMessage("No active config");
                        } else {
                            // The nodes are taken from the editor before any config checks, and
                            // the same list goes to whichever save path is taken.
                            List<BaseAction> nodes = controller3.mappingEditor.getNodes();
                            MappingConfigManager mgr2 = MappingConfigManager.getInstance();
                            // SelectionCallback case 18 wraps the save callback, and every path
                            // below reports through this wrapper.
                            SelectionCallback appState = new SelectionCallback(controller3, 18, callback);
                            Handler handler = mgr2.mainHandler;
                            if (mgr2.bundleId == null) {
                                // Each failure posts ErrorMessageTask with its own index: 0 when
                                // there is no bundle id, 1 when the active config is not found,
                                // and 2 when the bundle id is missing at the copy step.
                                handler.post(new ErrorMessageTask(appState, 0));
                            } else {
                                SavedProfile profile = mgr2.findConfig(configId);
                                if (profile == null) {
                                    handler.post(new ErrorMessageTask(appState, 1));
                                } else if (!profile.official) {
                                    mgr2.duplicateConfig(configId, nodes, appState);
                                } else {
                                    // For an official config, a new config is created under a
                                    // unique name derived from the original, and the
                                    // ConfigCallback carries the bundle id, source guid, nodes and
                                    // profile for the step that follows creation.
                                    String bundleId = mgr2.bundleId;
                                    String sourceGuid = profile.guid;
                                    if (bundleId == null) {
                                        handler.post(new ErrorMessageTask(appState, 2));
                                    } else {
                                        ConfigCallback dlgCb = new ConfigCallback(mgr2, bundleId, sourceGuid, appState, nodes, profile, 4);
                                        mgr2.createConfig(mgr2.uniqueName(profile.name), dlgCb);
                                    }
                                }
                            }
                        }
                    }
                }
                return;
            }
        }
    }
}
