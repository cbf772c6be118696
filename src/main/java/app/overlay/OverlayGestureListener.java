/*
 * Handles taps on MindMapView. A double tap on empty space adds a node there. A double tap on a
 * node follows the double-click listener chain to the OverlayController and opens a node-settings
 * panel for that node. A single tap first checks close-button hits, deleting the selected node or
 * removing a child from a selected container. Otherwise it changes or clears the selection. Both
 * handlers return true so the detector treats each tap as consumed.
 */
package app.overlay;

import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;

import java.util.ArrayList;
import java.util.EnumSet;

import app.action.BaseAction;
import app.action.ChildEntry;
import app.action.ContainerWidget;
import app.editor.EditorRequest;
import app.overlay2.OverlayController;
import app.overlay2.OverlayDelegate;
import app.overlay2.OverlayFlag;
import app.overlay2.OverlayType;
import app.overlay2.OverlayViewHandler;
import app.overlay2.OverlayWindowManager;
import app.recoil.CallbackHolder;
import input.keys.PointerOverlay;
import moe.heroman.eventtest.R;

public final class OverlayGestureListener extends GestureDetector.SimpleOnGestureListener {
    public final MindMapView overlay;

    public OverlayGestureListener(MindMapView view) {
        this.overlay = view;
    }

    @Override
    public final boolean onDoubleTap(MotionEvent e) {
        e.getX();
        e.getY();
        int x = (int) e.getX();
        int y = (int) e.getY();
        MindMapView mindMap = this.overlay;
        // Hit testing uses truncated int coordinates.
        BaseAction node = mindMap.findNodeAt(x, y);
        if (node == null) {
            mindMap.addNodeAt((int) e.getX(), (int) e.getY());
            mindMap.nodes.size();
        } else {
            OnNodeDoubleClickListener doubleClickListener = mindMap.doubleClickListener;
            if (doubleClickListener != null) {
                // The chain requires the listener to be a CallbackHolder whose target is a
                // KeyInputOverlay, and that overlay's listener to be an OverlayDelegate; any other
                // types fail the casts.
                OnNodeDoubleClickListener delegate = ((KeyInputOverlay) ((CallbackHolder) doubleClickListener).target).doubleClickListener;
                if (delegate != null) {
                    OverlayController controller = ((OverlayDelegate) delegate).controller;
                    controller.getClass();
                    OverlayWindowManager overlayWindowManager = controller.overlayManager;
                    try {
                        // A fresh MappingPanel replaces controller.nodeSettings each time and gets
                        // all listeners wired before it is registered as NODE_SETTINGS. The
                        // registration hides the ball and the HUD, then requests the panel be
                        // shown.
                        MappingPanel mappingPanel = new MappingPanel(controller.service, controller.service.getString(R.string.mapping_panel_title));
                        controller.nodeSettings = mappingPanel;
                        controller.nodeSettings.setMappingNode(node);
                        controller.nodeSettings.setNodeTypeExistsChecker(new OverlayDelegate(controller));
                        controller.nodeSettings.setToastCallback(new OverlayDelegate(controller));
                        controller.nodeSettings.setNodeTypeChangedListener(new OverlayDelegate(controller));
                        controller.nodeSettings.setNodeChangedListener(new OverlayViewHandler(controller, 5));
                        controller.nodeSettings.setOnCloseListener(new OverlayDelegate(controller));
                        overlayWindowManager.registerOverlay(new EditorRequest(OverlayType.NODE_SETTINGS, EnumSet.of(OverlayFlag.HIDE_BALL, OverlayFlag.HIDE_HUD), new OverlayViewHandler(controller, 6)));
                        overlayWindowManager.requestShow(OverlayType.NODE_SETTINGS);
                    } catch (Exception e2) {
                        Log.e("OverlayController", "Error showing node settings menu", e2);
                    }
                    // Runs after the try block, so it flushes whether or not the panel could be
                    // shown.
                    PointerOverlay.getInstance().flush();
                }
            }
        }
        return true;
    }

    @Override
    public final boolean onSingleTapUp(MotionEvent e) {
        float x = e.getX();
        float y = e.getY();
        MindMapView view = this.overlay;
        BaseAction action = view.selectedNode;
        // Close-button hits are checked before ordinary hit testing, so tapping the close button
        // of an overlapping node deletes instead of selecting.
        if (action == null || !MindMapView.isCloseButtonHit(view, x, y, action)) {
            BaseAction action2 = view.selectedNode;
            if (action2 instanceof ContainerWidget) {
                ContainerWidget parent = (ContainerWidget) action2;
                ArrayList<ChildEntry> children = parent.children;
                // Only the first child whose close button is hit is removed, and the tap ends
                // there.
                for (ChildEntry child : children) {
                    if (MindMapView.isCloseButtonHit(view, x, y, child.widget)) {
                        parent.removeChild(child.widget.uuid);
                        view.invalidate();
                        return true;
                    }
                }
            }
            BaseAction action3 = view.findNodeAt((int) x, (int) y);
            if (action3 != null) {
                BaseAction action4 = view.selectedNode;
                if (action4 instanceof ContainerWidget) {
                    ContainerWidget parent2 = (ContainerWidget) action4;
                    String uuid = action3.uuid;
                    ArrayList<ChildEntry> children2 = parent2.children;
                    int i = 0;
                    int size = children2.size();
                    ChildEntry child;
                    // Linear search by uuid; a null uuid never matches, so such a node is simply
                    // selected.
                    while (true) {
                        if (i >= size) {
                            child = null;
                            break;
                        }
                        Object item = children2.get(i);
                        i = i + 1;
                        child = (ChildEntry) item;
                        if (uuid != null && uuid.equals(child.widget.uuid)) {
                            break;
                        }
                    }
                    // Tapping a node that is already a child of the selected container keeps the selection
                    if (child != null) {
                        return true;
                    }
                }
                // Selecting a different node also drops any resize in progress.
                view.selectedNode = action3;
                view.resizeMode = 0;
                view.resizedNode = null;
                view.invalidate();
            } else {
                view.selectedNode = null;
                view.resizeMode = 0;
                view.resizedNode = null;
                view.invalidate();
            }
        } else {
            BaseAction action5 = view.selectedNode;
            // Deletes the selected node from the top-level list and clears the selection.
            view.nodes.remove(action5);
            view.selectedNode = null;
            view.invalidate();
        }
        return true;
    }
}
