package app.config;

import java.util.List;

import app.action.BaseAction;
import app.overlay.MappingConfigManager;
import app.overlay.MessageCallback;
import app.overlay.ProfileCallback;
import app.overlay.SavedProfile;

/**
 * ConfigCallback — saves the mapping nodes into the personal copy that MappingConfigManager just
 * created of an official config, reporting to the save's callback.
 */
public final class ConfigCallback implements ProfileCallback {
    public final MappingConfigManager manager;
    public final MessageCallback reporter;
    public final List<BaseAction> nodes;

    public ConfigCallback(MappingConfigManager manager, String bundleId, String sourceGuid, MessageCallback reporter,
            List<BaseAction> nodes, SavedProfile source, int kind) {
        this.manager = manager;
        this.reporter = reporter;
        this.nodes = nodes;
    }

    @Override
    public final void onProfile(SavedProfile created) {
        manager.duplicateConfig(created.guid, nodes, reporter);
    }

    @Override
    public final void onMessage(String message) {
        reporter.onMessage(message);
    }
}
