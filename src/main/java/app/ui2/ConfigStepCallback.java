package app.ui2;

import app.config.ConfigListener;
import app.config.LoadCallback;
import app.config.RCConfigManager;
import app.config.RemoteConfig;
import app.overlay.MappingConfigManager;
import app.overlay.MessageCallback;
import app.overlay3.PatternSnapshot;

/**
 * ConfigStepCallback — the inner step of a config manager request. Kind 5: a mapping config was
 * activated by MappingConfigManager.selectConfig; its mapping is installed, then the caller's
 * callback (which may be null) is told. Kind 10: RCConfigManager created the personal copy of an
 * official config; the edited settings (snapshot, config) are saved into the copy and activated.
 */
public final class ConfigStepCallback implements MessageCallback, ConfigListener {
    public final Object manager;
    public final Object snapshot;
    public final Object callback;
    public final Object config;
    public final int kind;

    public ConfigStepCallback(Object manager, Object snapshot, Object callback, Object config, int kind) {
        this.manager = manager;
        this.snapshot = snapshot;
        this.callback = callback;
        this.config = config;
        this.kind = kind;
    }

    @Override
    public final void onDone() {
        AppState.getInstance().setActiveConfig(((MappingConfigManager) manager).activeToken);
        if (callback != null) {
            ((MessageCallback) callback).onDone();
        }
    }

    @Override
    public final void onLoaded(SensitivityProfile created) {
        RCConfigManager mgr = (RCConfigManager) manager;
        PatternSnapshot edited = (PatternSnapshot) snapshot;
        PatternSnapshot copy = new PatternSnapshot(edited.userId, created.guid, created.name, false, created.createdAt,
                created.index, edited.sensitivity, edited.scopes);
        mgr.activeConfigId = created.guid;
        mgr.persistActive();
        mgr.executor.execute(new TaskRunner(mgr, copy, (RemoteConfig) config, (LoadCallback) callback,
                Math.max(1, created.index) + 1, 3));
    }

    @Override
    public final void onMessage(String message) {
        if (callback == null) {
            return;
        }
        if (kind == 5) {
            ((MessageCallback) callback).onMessage(message);
        } else {
            ((LoadCallback) callback).onMessage(message);
        }
    }
}
