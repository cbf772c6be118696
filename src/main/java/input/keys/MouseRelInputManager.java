package input.keys;

import java.util.ArrayList;
import java.util.List;

import app.action.BaseAction;
import app.ui.Event;
import app.ui.IntPair;
import app.ui2.AppState;
import moe.heroman.eventtest.auth.MappingToken;

/**
 * MouseRelInputManager — turns relative mouse motion into touch drags for the mapping's mouse
 * nodes (fps_view, link_move), one RelativeMouseWorker each; recoil compensation sends its moves
 * through the same workers.
 */
public final class MouseRelInputManager implements KeyEventFilter, MappingListener {
    public static MouseRelInputManager instance;
    public final ArrayList<RelativeMouseWorker> workers = new ArrayList<>();

    public static synchronized MouseRelInputManager getInstance() {
        if (instance == null) {
            instance = new MouseRelInputManager();
        }
        return instance;
    }

    /** Called by an action's applyExtra while a mapping is applied. */
    public final synchronized void addDrag(int x, int y, boolean invertX, boolean invertY, long periodMs,
            int replaceMs) {
        workers.add(new RelativeMouseWorker(x, y, invertX ? -1 : 1, invertY ? -1 : 1, periodMs, replaceMs));
    }

    @Override
    public final boolean accept(Event event) {
        // Type 3 carries a relative move; while the virtual mouse pointer is ready, it moves the pointer.
        if (event.type != 3 || PointerOverlay.getInstance().ready) {
            return PointerSlotManager.getInstance().accept(event);
        }
        IntPair move = (IntPair) event;
        return dispatchMove(move.first, move.second);
    }

    public final synchronized boolean dispatchMove(int dx, int dy) {
        for (RelativeMouseWorker worker : workers) {
            worker.move(dx, dy);
        }
        return !workers.isEmpty();
    }

    @Override
    public final synchronized void applyMapping(MappingToken token) {
        clearWorkers();
        List<BaseAction> actions = AppState.getInstance().actions;
        if (token != null && actions != null) {
            for (BaseAction action : actions) {
                if (action != null && action.hasPosition()) {
                    action.applyExtra(this);
                }
            }
        }
    }

    /** Lifts every held touch and drops the workers. */
    public final synchronized void clearWorkers() {
        for (RelativeMouseWorker worker : workers) {
            worker.stop();
        }
        workers.clear();
    }
}
