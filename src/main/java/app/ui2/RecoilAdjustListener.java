/*
 * Nudges the node selected in the toolbar's node editor by one unit per direction event and keeps
 * related nodes aligned with it. Depending on the selected node's slot, same-row nodes follow its
 * vertical step, its numbered partner follows its horizontal step, or the whole sight column
 * follows horizontally. Afterwards every node is clamped to the view bounds and the view is
 * redrawn.
 */
package app.ui2;

import java.util.Iterator;

import app.overlay3.OnDirectionListener;
import app.overlay3.OnNodeSelectionListener;
import app.util.ColorUtil;

public final class RecoilAdjustListener implements OnDirectionListener, OnNodeSelectionListener {
    /**
     * Only recognitionView is used, for its selected node and node list.
     */
    public final RecognitionToolbar owner;

    public RecoilAdjustListener(RecognitionToolbar owner) {
        this.owner = owner;
    }

    @Override
    public void onDirection(int direction) {
        NodeEditorView view = owner.recognitionView;
        // With no selection a direction press does nothing, not even a redraw.
        if (view.selectedNode == null)
            return;
        float dx = 0.0f;
        float dy = 0.0f;
        // Codes 0 to 3 are up, down, left and right in screen coordinates, where y grows downward;
        // any other code leaves both deltas 0, so only clamping and redraw take effect.
        int c = ColorUtil.ordinal(direction);
        if (c == 0) {
            dy = -1.0f;
        } else if (c == 1) {
            dy = 1.0f;
        } else if (c == 2) {
            dx = -1.0f;
        } else if (c == 3) {
            dx = 1.0f;
        }
        EditorNode selNode = view.selectedNode;
        selNode.x += dx;
        selNode.y += dy;
        AttachmentSlot type = selNode.type;
        if (type != null) {
            // Nodes in the same row move vertically together; the paired slot follows horizontally
            switch (type.ordinal()) {
                // For STOCK_1, GRIP_1 or MUZZLE_1 every other row-1 node takes dy, while only the
                // matching _2 node takes dx; e.g. STOCK_1 moved right shifts STOCK_2 right by 1.
                case 4:
                case 6:
                case 8:
                    Iterator<EditorNode> iterator1 = view.nodes.iterator();
                    while (iterator1.hasNext()) {
                        EditorNode other = iterator1.next();
                        if (other == view.selectedNode)
                            continue;
                        AttachmentSlot innerType = other.type;
                        if (innerType == AttachmentSlot.STOCK_1 || innerType == AttachmentSlot.GRIP_1 || innerType == AttachmentSlot.MUZZLE_1) {
                            other.y += dy;
                        }
                        if (type == AttachmentSlot.STOCK_1 && innerType == AttachmentSlot.STOCK_2 || type == AttachmentSlot.GRIP_1 && innerType == AttachmentSlot.GRIP_2 || type == AttachmentSlot.MUZZLE_1 && innerType == AttachmentSlot.MUZZLE_2) {
                            other.x += dx;
                        }
                    }
                    break;
                // The mirror case for the second row: row-2 nodes take dy and only the matching _1
                // node takes dx.
                case 5:
                case 7:
                case 9:
                    iterator1 = view.nodes.iterator();
                    while (iterator1.hasNext()) {
                        EditorNode other = iterator1.next();
                        if (other == view.selectedNode)
                            continue;
                        AttachmentSlot innerType = other.type;
                        if (innerType == AttachmentSlot.STOCK_2 || innerType == AttachmentSlot.GRIP_2 || innerType == AttachmentSlot.MUZZLE_2) {
                            other.y += dy;
                        }
                        if (type == AttachmentSlot.STOCK_2 && innerType == AttachmentSlot.STOCK_1 || type == AttachmentSlot.GRIP_2 && innerType == AttachmentSlot.GRIP_1 || type == AttachmentSlot.MUZZLE_2 && innerType == AttachmentSlot.MUZZLE_1) {
                            other.x += dx;
                        }
                    }
                    break;
                // The sight column moves sideways as one, so only dx is shared; each sight keeps
                // its own vertical position.
                case 12:
                case 13:
                case 14:
                    Iterator<EditorNode> iterator3 = view.nodes.iterator();
                    while (iterator3.hasNext()) {
                        EditorNode other = iterator3.next();
                        if (other == view.selectedNode)
                            continue;
                        AttachmentSlot innerType = other.type;
                        if (innerType == AttachmentSlot.SIGHT_1 ||
                                innerType == AttachmentSlot.SIGHT_2 ||
                                innerType == AttachmentSlot.LOW_MAGNIFICATION) {
                            other.x += dx;
                        }
                    }
                    break;
            }
        }
        // Every node is clamped, not just the selected one, because the linked nodes above may
        // also have moved.
        Iterator<EditorNode> iterator = view.nodes.iterator();
        while (iterator.hasNext()) {
            EditorNode other = iterator.next();
            view.clampToBounds(other);
        }
        view.invalidate();
    }
}
