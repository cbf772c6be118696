package input.keys;

import java.util.ArrayList;
import java.util.List;

import app.action.BaseAction;
import app.ui.Event;
import app.ui.IntPair;
import app.ui2.AppState;
import moe.heroman.eventtest.auth.MappingToken;
import moe.heroman.eventtest.common.TouchInjector;

/**
 * MouseRelInputManager — turns relative mouse motion into touch drags for the mapping's mouse
 * actions (link_move): each drag holds a touch at its anchor, follows the motion and re-centres
 * after straying RANGE px; recoil compensation sends its moves through the same drags.
 */
public final class MouseRelInputManager implements KeyEventFilter, MappingListener {
    public static final int RANGE = 300;
    public static MouseRelInputManager instance;
    public final ArrayList<Drag> workers = new ArrayList<>();

    /** A touch dragged by the mouse: its anchor, axis signs, pointer id (-1: up) and position. */
    public static final class Drag {
        public final int anchorX, anchorY, signX, signY;
        public int pointerId = -1;
        public int x, y;

        public Drag(int anchorX, int anchorY, int signX, int signY) {
            this.anchorX = anchorX;
            this.anchorY = anchorY;
            this.signX = signX;
            this.signY = signY;
        }
    }

    public static synchronized MouseRelInputManager getInstance() {
        if (instance == null) {
            instance = new MouseRelInputManager();
        }
        return instance;
    }

    /** Called by an action's applyExtra while a mapping is applied. */
    public final synchronized void addDrag(int x, int y, boolean invertX, boolean invertY) {
        workers.add(new Drag(x, y, invertX ? -1 : 1, invertY ? -1 : 1));
    }

    @Override
    public final boolean accept(Event event) {
        // Type 3 carries a relative move; the virtual mouse pointer keeps the motion while shown.
        if (event.type != 3 || PointerOverlay.getInstance().ready) {
            return false;
        }
        IntPair move = (IntPair) event;
        return dispatchMove(move.first, move.second);
    }

    public final synchronized boolean dispatchMove(int dx, int dy) {
        for (Drag drag : workers) {
            if (drag.pointerId < 0) {
                drag.pointerId = TouchInjector.down(drag.anchorX, drag.anchorY);
                drag.x = drag.anchorX;
                drag.y = drag.anchorY;
            }
            drag.x += dx * drag.signX;
            drag.y += dy * drag.signY;
            if (Math.abs(drag.x - drag.anchorX) > RANGE || Math.abs(drag.y - drag.anchorY) > RANGE) {
                TouchInjector.up(drag.pointerId, drag.x, drag.y);
                drag.pointerId = -1;
            } else {
                TouchInjector.move(drag.pointerId, drag.x, drag.y);
            }
        }
        return !workers.isEmpty();
    }

    @Override
    public final synchronized void applyMapping(MappingToken token) {
        clearWorkers();
        List<BaseAction> actions = (List<BaseAction>) AppState.getInstance().actions;
        if (token != null && actions != null) {
            for (BaseAction action : actions) {
                if (action != null && action.hasPosition()) {
                    action.applyExtra(this);
                }
            }
        }
    }

    /** Lifts every held touch and drops the drags. */
    public final synchronized void clearWorkers() {
        for (Drag drag : workers) {
            if (drag.pointerId >= 0) {
                TouchInjector.up(drag.pointerId, drag.x, drag.y);
            }
        }
        workers.clear();
    }
}
