package app.ui2;

import android.os.Handler;

import java.util.function.Supplier;

import app.config.ExportCallback;
import app.config.LoadCallback;
import app.config.RCConfigManager;
import app.config.RemoteConfig;
import app.overlay.MappingConfigManager;
import app.overlay.MessageCallback;
import app.overlay3.GeneralPatternConfigManager;
import app.overlay3.GeneralRecognitionConfigManager;
import app.overlay3.PatternCallback;
import moe.heroman.eventtest.auth.NativeAuth;
import moe.heroman.eventtest.auth.RecognitionToken;

/**
 * AuthRunnable — one step of a config manager request about one config of one user (or bundle).
 * On the main thread: the failure message of an activation (kind 0 recognition, 4 pattern,
 * 8 general recognition, 10 RC), the new token of an activation (1 recognition, 9 general
 * recognition), a staged RC config for an export (11) — the last three only while that user and
 * config are still the manager's. On the executor: deleting a config (2 recognition, 3 mapping, 6
 * pattern, 7 general recognition, 12 RC) and posting its removal from the list, or the failure.
 */
public final class AuthRunnable implements Runnable {
    public final Object manager;
    public final String user;
    public final String config;
    public final Object first;
    public final Object second;
    public final int kind;

    public AuthRunnable(Object manager, String user, String config, Object first, Object second, int kind) {
        this.manager = manager;
        this.user = user;
        this.config = config;
        this.first = first;
        this.second = second;
        this.kind = kind;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0:
            case 4:
            case 8:
            case 10:
                report(first, (String) second);
                return;
            case 1: {
                RecognitionConfigManager mgr = (RecognitionConfigManager) manager;
                MessageListener cb = (MessageListener) second;
                if (user.equals(mgr.configId) && config.equals(mgr.selectedId)) {
                    mgr.releaseToken();
                    mgr.token = (RecognitionToken) first;
                    cb.onDone();
                } else {
                    NativeAuth.releaseRecognitionToken((RecognitionToken) first);
                    cb.onMessage("context shifted during activate");
                }
                return;
            }
            case 2: {
                RecognitionConfigManager mgr = (RecognitionConfigManager) manager;
                delete(mgr.mainHandler, NativeAuth.RECOGNITION, 0, () -> RecognitionConfigManager.resolveOverride("Delete failed"));
                return;
            }
            case 3: {
                MappingConfigManager mgr = (MappingConfigManager) manager;
                delete(mgr.mainHandler, NativeAuth.MAPPING, 5, () -> MappingConfigManager.resolveBundleName("Delete failed"));
                return;
            }
            case 6: {
                GeneralPatternConfigManager mgr = (GeneralPatternConfigManager) manager;
                delete(mgr.mainHandler, NativeAuth.PATTERN, 8, () -> GeneralPatternConfigManager.resolveName("Delete failed"));
                return;
            }
            case 7: {
                GeneralRecognitionConfigManager mgr = (GeneralRecognitionConfigManager) manager;
                delete(mgr.mainHandler, NativeAuth.RECOGNITION, 10, () -> GeneralRecognitionConfigManager.resolveId("Delete failed"));
                return;
            }
            case 9: {
                GeneralRecognitionConfigManager mgr = (GeneralRecognitionConfigManager) manager;
                app.overlay3.ConfigCallback cb = (app.overlay3.ConfigCallback) second;
                if (user.equals(mgr.userId) && config.equals(mgr.activeConfigGuid)) {
                    mgr.releaseToken();
                    mgr.token = (RecognitionToken) first;
                    cb.onDone();
                } else {
                    NativeAuth.releaseRecognitionToken((RecognitionToken) first);
                    cb.onMessage("context shifted during activate");
                }
                return;
            }
            case 11: {
                RCConfigManager mgr = (RCConfigManager) manager;
                if (user.equals(mgr.userId) && config.equals(mgr.activeConfigId)) {
                    ((ExportCallback) first).onExported((RemoteConfig) second);
                }
                return;
            }
            default: {
                RCConfigManager mgr = (RCConfigManager) manager;
                delete(mgr.mainHandler, NativeAuth.PATTERN, 15, () -> RCConfigManager.resolveError("Delete failed"));
            }
        }
    }

    /** Deletes the config (second) of that type; then ConfigTask remover drops it from the list. */
    private void delete(Handler handler, int type, int remover, Supplier<String> error) {
        if (NativeAuth.deleteConfig(type, user, config) != 0) {
            String failure = error.get();
            handler.post(() -> report(first, failure));
        } else {
            handler.post(new ConfigTask(manager, second, config, first, remover));
        }
    }

    /** Hands message to a callback of any of the managers' result interfaces. */
    public static void report(Object callback, String message) {
        if (callback instanceof MessageListener) {
            ((MessageListener) callback).onMessage(message);
        } else if (callback instanceof MessageCallback) {
            ((MessageCallback) callback).onMessage(message);
        } else if (callback instanceof PatternCallback) {
            ((PatternCallback) callback).onMessage(message);
        } else if (callback != null) {
            ((LoadCallback) callback).onMessage(message);
        }
    }
}
