package app.layout;

import java.util.List;

import app.action.BaseAction;

/** EdgeInsetsHelper — fits mapping nodes to the screen they are shown on. */
public final class EdgeInsetsHelper {

    /** Moves the nodes from a screen of oriW × oriH to one of width × height (unknown size: as is). */
    public static void scaleNodes(List nodes, int oriW, int oriH, int width, int height) {
        if (nodes == null || oriW <= 0 || oriH <= 0) {
            return;
        }
        for (Object node : nodes) {
            BaseAction action = (BaseAction) node;
            if (action.position != null) {
                action.position.set(action.position.x * width / oriW, action.position.y * height / oriH);
            }
        }
    }

    /** Keeps every node inside a view of width × height. */
    public static void layoutNodes(List nodes, int width, int height) {
        for (Object node : nodes) {
            BaseAction action = (BaseAction) node;
            if (action.position != null) {
                action.position.set(Math.max(0, Math.min(action.position.x, width)),
                        Math.max(0, Math.min(action.position.y, height)));
            }
        }
    }
}
