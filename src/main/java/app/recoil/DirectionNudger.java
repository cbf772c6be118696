/*
 * Moves the selected node of the editor's graph one unit in the reported direction and then
 * redraws the graph. The moved node's circle is kept inside the graph view's bounds. It reads the
 * selection index and the node list from the NodeGraphView held by the given GraphEditorView, and
 * does nothing while no node is selected.
 */
package app.recoil;

import app.overlay3.ConfigChangeListener;
import app.overlay3.DPadButton;
import app.overlay3.GraphEditorView;
import app.overlay3.NodeGraphView;
import app.overlay3.OnDirectionListener;
import app.overlay3.OnNodeSelectionListener;
import app.util.ColorUtil;

public final class DirectionNudger
        implements ConfigChangeListener, OnNodeSelectionListener, OnDirectionListener {
    public final GraphEditorView view;

    public DirectionNudger(GraphEditorView view) {
        this.view = view;
    }

    public void onDirection(int direction) {
        NodeGraphView graph = view.canvasView;
        int index = graph.selectedIndex;
        // A negative index means no node is selected, so the event is ignored.
        if (index < 0) return;
        DPadButton button = (DPadButton) graph.nodes.get(index);
        float dx = 0;
        float dy = 0;
        // 0 = up, 1 = down, 2 = left, 3 = right
        switch (ColorUtil.ordinal(direction)) {
            case 0:
                dy = -1;
                break;
            case 1:
                dy = 1;
                break;
            case 2:
                dx = -1;
                break;
            case 3:
                dx = 1;
                break;
        }
        float moveXx = button.centerX;
        float moveYy = button.centerY;
        float increasedX = moveXx + dx;
        float increasedY = moveYy + dy;
        int width = graph.getWidth();
        int height = graph.getHeight();
        float radius = button.radius;
        // Clamps each moved center to the range radius through size minus radius, so the whole
        // circle stays visible. For example, with width 100 and radius 10, a center x of 90 moved
        // right becomes 91 and is clamped back to 90.
        float minX = Math.max(radius, Math.min(width - radius, increasedX));
        float minY = Math.max(radius, Math.min(height - radius, increasedY));
        button.centerX = minX;
        button.centerY = minY;
        graph.invalidate();
    }
}
