package app.overlay3;

import java.util.HashMap;

import app.config.LoadCallback;
import app.config.RCConfigManager;
import app.ui2.SensitivityProfile;
import moe.heroman.eventtest.auth.NativeAuth;
import moe.heroman.eventtest.auth.PatternToken;

/**
 * ConfigApplyRunnable — the main-thread end of saving and activating a pattern config (kind 0
 * GeneralPatternConfigManager with a PatternCallback, 1 RCConfigManager with a LoadCallback): if
 * the manager still has that user and config active, the new token replaces the old one and the
 * list entry takes the saved values; otherwise the token is released.
 */
public final class ConfigApplyRunnable implements Runnable {
    public final Object manager;
    public final PatternSnapshot snapshot;
    public final int flag;
    public final PatternToken token;
    public final Object callback;
    public final int kind;
    /** Why no token came, read on the worker thread that tried (the native error is per thread). */
    public final String failure;

    /** recoil and scopes are the saved blobs, already committed with the pattern. */
    public ConfigApplyRunnable(Object manager, PatternSnapshot snapshot, int flag, PatternToken token, byte[] recoil,
            byte[] scopes, Object callback, int kind) {
        this.manager = manager;
        this.snapshot = snapshot;
        this.flag = flag;
        this.token = token;
        this.callback = callback;
        this.kind = kind;
        failure = token == null ? RCConfigManager.resolveError("Failed to load config") : null;
    }

    @Override
    public final void run() {
        if (token == null) {
            report(failure);
            return;
        }
        if (kind == 0) {
            GeneralPatternConfigManager mgr = (GeneralPatternConfigManager) manager;
            if (snapshot.userId.equals(mgr.currentUserId) && snapshot.configGuid.equals(mgr.activeConfigId)) {
                mgr.releaseToken();
                mgr.token = token;
                Bundle2 config = mgr.findConfig(snapshot.configGuid);
                if (config == null) {
                    config = new Bundle2();
                    config.guid = snapshot.configGuid;
                    mgr.configs.add(config);
                }
                config.name = snapshot.configName;
                config.isOfficial = snapshot.isOfficial;
                config.createdAt = snapshot.timestamp;
                config.rank = flag;
                config.intensityMultiplier = snapshot.sensitivity;
                config.scopeSensitivities = snapshot.scopes;
                ((PatternCallback) callback).onDone();
                return;
            }
        } else {
            RCConfigManager mgr = (RCConfigManager) manager;
            if (snapshot.userId.equals(mgr.userId) && snapshot.configGuid.equals(mgr.activeConfigId)) {
                mgr.clearActive();
                mgr.token = token;
                mgr.boundUserId = snapshot.userId;
                mgr.boundConfigId = snapshot.configGuid;
                SensitivityProfile config = mgr.findConfig(snapshot.configGuid);
                if (config == null) {
                    config = new SensitivityProfile();
                    config.guid = snapshot.configGuid;
                    mgr.configs.add(config);
                }
                config.name = snapshot.configName;
                config.official = snapshot.isOfficial;
                config.createdAt = snapshot.timestamp;
                config.index = flag;
                config.intensityMultiplier = snapshot.sensitivity;
                config.scopeSensitivities = (HashMap<String, Float>) snapshot.scopes;
                ((LoadCallback) callback).onDone();
                return;
            }
        }
        NativeAuth.releasePatternToken(token);
        report("context shifted during activate");
    }

    private void report(String message) {
        if (kind == 0) {
            ((PatternCallback) callback).onMessage(message);
        } else {
            ((LoadCallback) callback).onMessage(message);
        }
    }
}
