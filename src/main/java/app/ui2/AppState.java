package app.ui2;

import java.util.LinkedList;
import java.util.List;

import app.action.BaseAction;
import app.overlay.MappingConfigManager;
import input.keys.MappingListener;
import moe.heroman.eventtest.auth.MappingToken;

/**
 * AppState — the installed key mapping: the nodes of the active mapping config and the input
 * managers (KeyInputManager, MouseRelInputManager, PointerSlotManager) that apply it.
 */
public final class AppState {
    public static AppState instance;
    public final LinkedList<MappingListener> listeners = new LinkedList<>();
    /** The nodes of the active mapping; null while none is active. */
    public volatile List<BaseAction> actions;

    public static synchronized AppState getInstance() {
        if (instance == null) {
            instance = new AppState();
        }
        return instance;
    }

    /** Installs the mapping MappingConfigManager holds for token in every listener; null clears it. */
    public final void setActiveConfig(MappingToken token) {
        actions = token != null ? MappingConfigManager.getInstance().activeMappings : null;
        for (MappingListener listener : listeners) {
            listener.applyMapping(token);
        }
    }
}
