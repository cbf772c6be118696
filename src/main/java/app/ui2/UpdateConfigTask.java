package app.ui2;

import app.overlay.MappingConfigManager;
import app.overlay.MessageCallback;
import app.overlay.SavedProfile;
import app.overlay3.BundleItem;
import app.overlay3.GeneralRecognitionConfigManager;

/**
 * UpdateConfigTask — the main-thread step after a config was saved under a new version: if the
 * manager still serves the same account (authId), the config takes the version; then the callback
 * is told. Kind 0 is recognition, 1 mapping, 2 general recognition.
 */
public final class UpdateConfigTask implements Runnable {
    public final Object manager;
    public final String authId;
    public final String configId;
    public final int version;
    public final Object callback;
    public final int kind;

    public UpdateConfigTask(Object manager, String authId, String configId, int version, Object callback, int kind) {
        this.manager = manager;
        this.authId = authId;
        this.configId = configId;
        this.version = version;
        this.callback = callback;
        this.kind = kind;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0: {
                RecognitionConfigManager mgr = (RecognitionConfigManager) manager;
                CloudConfig config = authId.equals(mgr.configId) ? mgr.findConfig(configId) : null;
                if (config != null) {
                    config.sortOrder = version;
                }
                ((MessageListener) callback).onDone();
                return;
            }
            case 1: {
                MappingConfigManager mgr = (MappingConfigManager) manager;
                SavedProfile config = authId.equals(mgr.bundleId) ? mgr.findConfig(configId) : null;
                if (config != null) {
                    config.version = version;
                }
                ((MessageCallback) callback).onDone();
                return;
            }
            default: {
                GeneralRecognitionConfigManager mgr = (GeneralRecognitionConfigManager) manager;
                BundleItem config = authId.equals(mgr.userId) ? mgr.findByGuid(configId) : null;
                if (config != null) {
                    config.sortIndex = version;
                }
                ((MessageListener) callback).onDone();
            }
        }
    }
}
