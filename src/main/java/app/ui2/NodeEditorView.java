/*
 * Holds a list of editor nodes, draws them over a background, and turns touches into selecting,
 * moving and resizing them. A down event first tests the selected node's four handles, then
 * hit-tests the nodes. Move events either resize through dragTo or translate by the saved grab
 * offset. In both cases linked nodes of the same attachment group are updated before every node is
 * clamped into the view. Up or cancel clears the drag flags, and reload empties the list and asks
 * RecognitionConfigManager for data.
 */
package app.ui2;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import app.core.ProfileInstallerHelper;
import app.overlay3.DispatchRunnable;
import app.overlay3.OnNodeSelectionListener;
import app.util.ColorUtil;

public final class NodeEditorView extends View {
    /**
     * List order is both draw order and hit-test order: later nodes paint on top, while a tap goes
     * to the earliest node in the list that contains it.
     */
    public ArrayList<EditorNode> nodes = new ArrayList<>();
    /**
     * The node that shows handles and the thick border, or null when nothing is selected; only
     * selectNode, reload and setNodes change it.
     */
    public EditorNode selectedNode;
    public Paint backgroundPaint;

    public OnNodeSelectionListener selectionListener;

    public NodeEditorView(Context context) {
        super(context);
    }

    public List<EditorNode> getNodes() {
        // A new list is returned, so callers can add or remove entries without touching the view,
        // but the nodes in it are the same objects the view draws and edits.
        return new ArrayList<>(nodes);
    }

    public void setOnNodeChangeListener(NodeChangeListener listener) {
    }


    /**
     * Builds one entry per node, each constructed with the argument 1; an empty node list gives an
     * empty result.
     */
    public List<ProfileInstallerHelper> getNodeConfigurations() {
        List<ProfileInstallerHelper> configs = new ArrayList<>();
        for (EditorNode node : nodes) {
            String label = node.label;
            configs.add(new ProfileInstallerHelper(1));
        }
        return configs;
    }

    public final boolean reload() {
        // The view is emptied and redrawn at once, before any data arrives, so even a false return
        // leaves no nodes shown.
        nodes.clear();
        selectedNode = null;
        invalidate();

        RecognitionConfigManager mgr = RecognitionConfigManager.getInstance();
        // Without a token or a selected id nothing is requested and the caller gets false.
        if (mgr.token == null || mgr.selectedId == null) {
            return false;
        }
        String selectedId = mgr.selectedId;
        DispatchHolder callback = new DispatchHolder(3, this);
        String userId = mgr.configId;
        // With a config id the load runs on the manager's executor; without one, a
        // DispatchRunnable wrapping the same callback is posted to the main handler instead, and
        // true is returned either way.
        if (userId != null) {
            mgr.executor.execute(new ConfigTask(mgr, userId, (java.io.Serializable) selectedId, callback, 3));
        } else {
            mgr.mainHandler.post(new DispatchRunnable(12, callback));
        }
        return true;
    }

    public final EditorNode createNode(AttachmentSlot type, float x, float y, float minSize) {
        EditorNode node;

        // Slot type code 0 gives a CircleNode; any other code gives a square RectNode whose sides
        // are both minSize.
        if (type.type == 0) {
            node = new CircleNode(type, x, y, minSize);
        } else {
            node = new RectNode(type, x, y, minSize, minSize);
        }

        String label = getContext().getString(type.labelResId);
        // Numbered slots get their label combined with "1" or "2" through ColorUtil.concat, so
        // GRIP_1 ends with "1"; slots outside these eight cases keep the plain resource label. The
        // second group needs no break because it is the last case.
        switch (type) {
            case STOCK_1:
            case GRIP_1:
            case MUZZLE_1:
            case WEAPON_1:
                label = ColorUtil.concat(label, "1");
                break;
            case STOCK_2:
            case GRIP_2:
            case MUZZLE_2:
            case WEAPON_2:
                label = ColorUtil.concat(label, "2");
        }
        node.label = label;
        return node;
    }

    public final void selectNode(EditorNode node) {
        // The previous node goes back to the 2-pixel border before the new one gets the 4-pixel
        // border, so only one node looks selected; passing null just clears the selection.
        if (selectedNode != null) {
            selectedNode.selected = false;
            selectedNode.borderPaint.setColor(-1773873620);
            selectedNode.borderPaint.setStrokeWidth(2f);
        }

        selectedNode = node;

        if (selectedNode != null) {
            selectedNode.selected = true;
            selectedNode.borderPaint.setColor(-935012820);
            selectedNode.borderPaint.setStrokeWidth(4f);
        }
        // The listener is cast to RecoilAdjustListener, so any other listener set here throws
        // ClassCastException. The D-pad is enabled only while a node is selected.
        if (selectionListener != null) {
            ((RecoilAdjustListener) selectionListener).owner.toolbarButtons.setEnabled(selectedNode != null);
        }
    }

    public final void clampToBounds(EditorNode node) {
        int viewW = getWidth();
        int viewH = getHeight();
        // Before layout the view reports zero size, and clamping then would set x to minus the
        // node width, so it is skipped.
        if (viewW <= 0 || viewH <= 0) return;

        // The right and bottom checks run after the left and top ones: with view width 100 and
        // node width 30, x 80 becomes 70.
        if (node.x < 0) node.x = 0;
        if (node.x + node.width > viewW) node.x = viewW - node.width;
        if (node.y < 0) node.y = 0;
        if (node.y + node.height > viewH) node.y = viewH - node.height;
    }

    public void setNodes(List<EditorNode> newNodes) {
        // A null or empty list leaves the current nodes in place.
        if (newNodes == null || newNodes.isEmpty()) return;
        nodes.clear();
        nodes.addAll(newNodes);
        // Selection is cleared directly rather than through selectNode, so no border reset or
        // listener call happens here.
        selectedNode = null;
        invalidate();
        newNodes.size();
    }

    public void setOnNodeSelectionListener(OnNodeSelectionListener listener) {
        selectionListener = listener;
    }

    @Override
    public final void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // The background covers the whole view first; nodes then draw in list order on top of it.
        canvas.drawRect(0, 0, getWidth(), getHeight(), backgroundPaint);

        for (EditorNode node : nodes) {
            node.draw(canvas);
        }
    }

    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        // Hit boxes are squares 48 pixels wide around each handle centre, twice the 12-pixel drawn
        // radius, so handles are easier to grab than they look.
        float handleHitRadius = 24f;

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // 检查是否点击了缩放手柄
                if (selectedNode != null) {
                    int handle = 0;
                    // Handle IDs follow drawHandles: 1 top-middle, 2 bottom-middle, 3 left-middle,
                    // 4 right-middle; when boxes overlap on a small node, the first match in this
                    // order wins.
                    if (selectedNode.selected) {
                        if(Math.abs(x - (selectedNode.x+selectedNode.width/2)) < handleHitRadius&& Math.abs(y - selectedNode.y) < handleHitRadius) handle=1;
                        else if(Math.abs(x - (selectedNode.x+selectedNode.width/2)) < handleHitRadius&& Math.abs(y - (selectedNode.y + selectedNode.height)) < handleHitRadius)handle=2;
                        else if(Math.abs(x - selectedNode.x) < handleHitRadius&& Math.abs(y - (selectedNode.y+selectedNode.height/2)) < handleHitRadius)handle=3;
                        else if(Math.abs(x - (selectedNode.x + selectedNode.width)) < handleHitRadius&& Math.abs(y - (selectedNode.y+selectedNode.height/2)) < handleHitRadius)handle=4;
                        else
                            // 未点击任何手柄
                            handle=0;

                    }
                    // A handle hit starts a resize and skips the node search, so the same touch
                    // cannot also select a node lying under the handle.
                    if (handle != 0) {
                        selectedNode.handleDragging = true;
                        selectedNode.activeHandle = handle;
                        invalidate();
                        return true;
                    }
                }
                for (EditorNode node : nodes) {
                    if (node.containsPoint(x, y)) {
                        selectNode(node);
                        node.moving = true;
                        // The grab offset keeps the touched point under the finger: a node at
                        // (100, 50) touched at (110, 60) stores (10, 10), and a later move to
                        // (130, 80) places the node at (120, 70).
                        node.grabOffset.set(x - node.x, y - node.y);
                        invalidate();
                        return true;
                    }
                }
                // A touch on empty space clears the selection but is still consumed.
                selectNode(null);
                invalidate();
                return true;

            case MotionEvent.ACTION_MOVE:
                if (selectedNode != null) {
                    AttachmentSlot type = selectedNode.type;
                    boolean isDraggingHandle =selectedNode.handleDragging;
                    if(isDraggingHandle ) {
                        // A resize with a null slot type does nothing at all, not even dragTo.
                        if ((type != null)) {

                            selectedNode.dragTo(x, y);
                            // 手柄拖动联动：同组节点保持中心并同步尺寸
                            switch (type) {
                                // All six stock, grip and muzzle slots, of either number, form one
                                // size group; the arrow cases do not fall through, so each resize
                                // touches only its own group.
                                case STOCK_1, GRIP_1, MUZZLE_1, STOCK_2, GRIP_2, MUZZLE_2 -> {
                                    for (EditorNode other : nodes) {
                                        if (other == selectedNode)
                                            continue;
                                        AttachmentSlot oType = other.type;
                                        if ((oType == AttachmentSlot.STOCK_1 || oType == AttachmentSlot.STOCK_2) || (oType == AttachmentSlot.GRIP_1 || oType == AttachmentSlot.GRIP_2)
                                                || oType == AttachmentSlot.MUZZLE_1 || oType == AttachmentSlot.MUZZLE_2) {
                                            // Each linked node keeps its centre while taking the
                                            // new size: with x 10 and width 20 its centre is 20,
                                            // so if the selected node is now 40 wide it becomes x
                                            // 0, width 40.
                                            float fcx = other.x + other.width / 2;
                                            float fcy = other.y + other.height / 2;
                                            other.width = selectedNode.width;
                                            other.height = selectedNode.height;
                                            other.x = fcx - other.width / 2;
                                            other.y = fcy - other.height / 2;
                                        }

                                    }
                                }
                                case LOW_MAGNIFICATION, SIGHT_1, SIGHT_2 -> {
                                    for (EditorNode other : nodes) {
                                        if (other == selectedNode)
                                            continue;
                                        AttachmentSlot oType = other.type;
                                        if ((oType == AttachmentSlot.SIGHT_2 || oType == AttachmentSlot.SIGHT_1) || oType == AttachmentSlot.LOW_MAGNIFICATION) {
                                            float fcx = other.x + other.width / 2;
                                            float fcy = other.y + other.height / 2;
                                            other.width = selectedNode.width;
                                            other.height = selectedNode.height;
                                            other.x = fcx - other.width / 2;
                                            other.y = fcy - other.height / 2;
                                        }

                                    }
                                }
                                // The two weapon slots share size only with each other.
                                case WEAPON_1, WEAPON_2 -> {
                                    for (EditorNode other : nodes) {
                                        if (other == selectedNode)
                                            continue;
                                        AttachmentSlot oType = other.type;
                                        if ((oType == AttachmentSlot.WEAPON_1 || oType == AttachmentSlot.WEAPON_2)) {
                                            float fcx = other.x + other.width / 2;
                                            float fcy = other.y + other.height / 2;
                                            other.width = selectedNode.width;
                                            other.height = selectedNode.height;
                                            other.x = fcx - other.width / 2;
                                            other.y = fcy - other.height / 2;
                                        }

                                    }
                                }

                            }
                            // Clamping runs over every node, since linked nodes may have grown
                            // past the edges even though only one was dragged.
                            for (EditorNode node : nodes) {
                                clampToBounds(node);
                            }
                        }
                    }

                    else if (selectedNode.moving&& type!=null) {
                        // This branch is reached only when no handle drag is active; the old
                        // position is kept so the actual shift dx, dy can be passed on to linked
                        // nodes.
                        float oldX = selectedNode.x;
                        float oldY = selectedNode.y;
                        if (selectedNode.moving) {
                            // 平移节点
                            selectedNode.x = x - selectedNode.grabOffset.x;
                            selectedNode.y = y - selectedNode.grabOffset.y;
                        }
                        float dx = selectedNode.x - oldX;
                        float dy = selectedNode.y - oldY;
                        // 平移联动：同侧节点同步纵向位移，对应节点同步横向位移
                        switch (type) {
                            // On the number-1 side, moving stock, grip or muzzle shifts the other
                            // two vertically by the same dy and its number-2 counterpart
                            // horizontally by dx; dragging GRIP_1 by (5, -3) moves STOCK_1 and
                            // MUZZLE_1 up 3 and GRIP_2 right 5.
                            case STOCK_1, GRIP_1, MUZZLE_1 -> {
                                for (EditorNode other : nodes) {
                                    if (other == selectedNode) continue;
                                    AttachmentSlot oType = other.type;
                                    if (oType == AttachmentSlot.STOCK_1 || oType == AttachmentSlot.GRIP_1 || oType == AttachmentSlot.MUZZLE_1) {
                                        other.y += dy;
                                    }
                                    if ((type == AttachmentSlot.STOCK_1 && oType == AttachmentSlot.STOCK_2) ||
                                            (type == AttachmentSlot.GRIP_1 && oType == AttachmentSlot.GRIP_2) ||
                                            (type == AttachmentSlot.MUZZLE_1 && oType == AttachmentSlot.MUZZLE_2)) {
                                        other.x += dx;
                                    }
                                }
                            }
                            // The number-2 side mirrors this: vertical shifts among the 2 slots, a
                            // horizontal shift for the matching 1 slot.
                            case STOCK_2, GRIP_2, MUZZLE_2 -> {
                                for (EditorNode other : nodes) {
                                    if (other == selectedNode) continue;
                                    AttachmentSlot oType = other.type;
                                    if (oType == AttachmentSlot.STOCK_2 || oType == AttachmentSlot.GRIP_2 || oType == AttachmentSlot.MUZZLE_2) {
                                        other.y += dy;
                                    }
                                    if ((type == AttachmentSlot.STOCK_2 && oType == AttachmentSlot.STOCK_1) ||
                                            (type == AttachmentSlot.GRIP_2 && oType == AttachmentSlot.GRIP_1) ||
                                            (type == AttachmentSlot.MUZZLE_2 && oType == AttachmentSlot.MUZZLE_1)) {
                                        other.x += dx;
                                    }
                                }
                            }
                            // Sight slots share only horizontal movement; weapon slots have no
                            // case here, so they move alone.
                            case LOW_MAGNIFICATION, SIGHT_1, SIGHT_2 -> {
                                for (EditorNode other : nodes) {
                                    if (other == selectedNode) continue;
                                    AttachmentSlot oType = other.type;
                                    if (oType == AttachmentSlot.SIGHT_2 || oType == AttachmentSlot.SIGHT_1 || oType == AttachmentSlot.LOW_MAGNIFICATION) {
                                        other.x += dx;
                                    }
                                }
                            }

                        }
                        for (EditorNode node : nodes) {
                            clampToBounds(node);
                        }
                    }
                }
                // A redraw follows every move event, even one that changed nothing.
                invalidate();
                return true;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Only the selected node's flags are reset, since only it can be moving or
                // resizing; it stays selected after the finger lifts.
                if (selectedNode != null) {
                    selectedNode.moving = false;
                    selectedNode.handleDragging = false;
                    selectedNode.activeHandle = 0;
                }
                invalidate();
                return true;
        }

        // Other actions are also consumed and trigger a redraw.
        invalidate();
        return true;
    }
}
