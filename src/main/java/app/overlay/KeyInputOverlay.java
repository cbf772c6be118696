/*
 * While attached, this window view is registered with the EventDispatcher as a key-event filter.
 * It lets the user bind a pressed key or a scroll direction to the selected node of its
 * MindMapView. The locked field records whether the view is registered, so attaching twice
 * registers once and detaching unregisters only after a registration. replaceNodes swaps the
 * graph's node list in place and resets its selection state. setLocked both locks the graph and
 * makes the window ignore touches.
 */
package app.overlay;

import android.content.Context;

import java.util.ArrayList;

import app.ui2.TaskRunnable;
import input.keys.KeyInputManager;
import input.keys.PointerOverlay;

public final class KeyInputOverlay extends app.overlay.DraggableWindowView
        implements input.keys.KeyEventFilter {

    public boolean locked;    public MindMapView graphView;
    public app.overlay.OnNodeDoubleClickListener doubleClickListener;

    public KeyInputOverlay(Context context) {
        super(context);
    }

    @Override
    public boolean accept(app.ui.Event action) {
        MindMapView gv = this.graphView;
        if (gv == null) return false;
        int type = action.type;

        if (type == 2) {
            app.ui.PressEvent e = (app.ui.PressEvent) action;
            int key = e.offset;
            // Precedence groups this as (pointer overlay enabled and key 272) or a gesture binding
            // exists for the key; in either case the press is not consumed.
            if (PointerOverlay.getInstance().enabled && key == 272
                    || KeyInputManager.getInstance().hasGestureAction(key)) {
                return false;
            }
            // A key is bound only when active is false and the selected node has type 1 with layer
            // -1, that is, still unbound; every other press is consumed without change.
            if (!e.active) {
                app.action.BaseAction sel = gv.getSelectedNode();
                if (sel != null && sel.type == 1 && sel.layer == -1) {
                    sel.setLayer(key);
                    gv.invalidate();
                    return true;
                }
            }
            return true;
        }

        if (type == 4) {
            int val = ((app.ui.ScrollEvent) action).value;
            // A positive value maps to 512 and a negative one to 513; a zero value binds nothing,
            // but the event is still consumed.
            if (val != 0) {
                // wheel direction is stored as a pseudo key code
                int fakeKey = val > 0
                        ? 512
                        : 513;
                app.action.BaseAction sel = gv.getSelectedNode();
                if (sel != null && sel.type == 1 && sel.layer == -1) {
                    sel.setLayer(fakeKey);
                    gv.invalidate();
                }
            }
            return true;
        }

        return false;
    }
    /**
     * Requires graphView to be set, since it is dereferenced without a check.
     */
    public java.util.List<app.action.BaseAction> getNodes() {
        return this.graphView.getNodes();
    }

    public void replaceNodes(java.util.ArrayList<app.action.BaseAction> newNodes) {
        MindMapView gv = this.graphView;
        ArrayList<app.action.BaseAction> nodes = gv.nodes;
        nodes.clear();
        nodes.addAll(newNodes);
        // Selection, press and resize state are cleared so that none of them still refers to a
        // node that was just removed.
        gv.selectedNode = null;
        gv.pressedNode = null;
        gv.resizeMode = 0;
        gv.resizedNode = null;
        gv.post(new TaskRunnable(12, gv));
        gv.invalidate();
    }

    @Override
    public final void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (!locked) {
            app.bridge.EventDispatcher.getInstance().register(this);
            locked = true;
        }
    }

    @Override
    public final void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (locked) {
            app.bridge.EventDispatcher.getInstance().unregister(this);
            locked = false;
        }
    }

    public void setLocked(boolean locked) {
        MindMapView gv = this.graphView;
        if (gv != null) {
            gv.setLocked(locked);
        }
        android.view.WindowManager.LayoutParams lp = getLayoutParams();
        if (lp != null) {
            if (locked) {
                // With FLAG_NOT_TOUCHABLE the window gets no touches, so they go to whatever lies
                // beneath it; applyLayoutParams pushes the changed flags to the window.
                lp.flags |= android.view.WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;
            } else {
                lp.flags &= ~android.view.WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;
            }
            applyLayoutParams(lp);
        }
    }

    public void setOnNodeDoubleClickListener(app.overlay.OnNodeDoubleClickListener listener) {
        this.doubleClickListener = listener;
    }
}
