package input.keys;

import app.bridge.SettingsStore;
import app.ui.Event;
import app.ui.IntPair;
import moe.heroman.eventtest.auth.MappingToken;

/**
 * PointerSlotManager — the input processor of the virtual mouse: while the pointer is ready it
 * takes the mouse moves (scaled by the mouse_sensitivity setting); a new mapping decides whether
 * the mouse belongs to the pointer or to the mapping's mouse-look nodes.
 */
public final class PointerSlotManager implements KeyEventFilter, MappingListener {
    private static PointerSlotManager instance;

    public static synchronized PointerSlotManager getInstance() {
        if (instance == null) {
            instance = new PointerSlotManager();
        }
        return instance;
    }

    @Override
    public boolean accept(Event event) {
        PointerOverlay overlay = PointerOverlay.getInstance();
        if (event.type != 3 || !overlay.ready || overlay.pointerView == null) {
            return false;
        }
        IntPair move = (IntPair) event;
        float sensitivity = SettingsStore.getInstance().prefs.getFloat("mouse_sensitivity", 1.0f);
        overlay.moveBy(Math.round(move.first * sensitivity), Math.round(move.second * sensitivity));
        return true;
    }

    /** Runs after MouseRelInputManager has built its drags for the new mapping. */
    @Override
    public void applyMapping(MappingToken token) {
        PointerOverlay overlay = PointerOverlay.getInstance();
        overlay.setPressed(false);
        overlay.ready = overlay.enabled && MouseRelInputManager.getInstance().workers.isEmpty();
    }
}
