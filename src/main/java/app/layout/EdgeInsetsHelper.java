package app.layout;

import android.graphics.Point;

import java.util.List;

import app.action.ActionBuilder;
import app.action.ActionSequence;
import app.action.BaseAction;
import app.action.ChildEntry;
import app.action.ContainerWidget;
import app.action.SwipeItem;

/** EdgeInsetsHelper — fits mapping nodes to the screen they are shown on. */
public final class EdgeInsetsHelper {

    /**
     * Moves the nodes from a screen of oriW × oriH to one of width × height (unknown size: as is):
     * their positions, a swipe's end, a long-press group's members and a macro's step coordinates.
     */
    public static void scaleNodes(List nodes, int oriW, int oriH, int width, int height) {
        if (nodes == null || oriW <= 0 || oriH <= 0) {
            return;
        }
        for (Object node : nodes) {
            BaseAction action = (BaseAction) node;
            scale(action.position, oriW, oriH, width, height);
            if (action instanceof SwipeItem) {
                scale(((SwipeItem) action).endPoint, oriW, oriH, width, height);
            } else if (action instanceof ContainerWidget) {
                for (ChildEntry child : ((ContainerWidget) action).children) {
                    scale(child.widget.position, oriW, oriH, width, height);
                }
            } else if (action instanceof ActionSequence) {
                // The builders hold the stored steps' params, so the steps themselves change.
                for (ActionBuilder step : ((ActionSequence) action).parseActions()) {
                    for (String key : new String[] {"x", "startX", "endX", "y", "startY", "endY"}) {
                        if (step.params.has(key)) {
                            step.putParam(key.endsWith("X") || key.equals("x")
                                    ? step.params.optInt(key) * width / oriW
                                    : step.params.optInt(key) * height / oriH, key);
                        }
                    }
                }
            }
        }
    }

    private static void scale(Point point, int oriW, int oriH, int width, int height) {
        if (point != null) {
            point.set(point.x * width / oriW, point.y * height / oriH);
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
