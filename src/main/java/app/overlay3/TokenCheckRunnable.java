package app.overlay3;

import app.config.LoadCallback;
import app.config.RCConfigManager;
import app.ui2.SensitivityProfile;
import moe.heroman.eventtest.auth.NativeAuth;
import moe.heroman.eventtest.auth.PatternToken;

/**
 * TokenCheckRunnable — adopts a freshly activated pattern token on the main thread, if the manager
 * still has the same user and active config; the token's intensity goes to the config. A token
 * that arrives after the context changed is released. Kind 0 is the general pattern manager,
 * kind 1 the PUBG recoil (RC) manager.
 */
public final class TokenCheckRunnable implements Runnable {
    public final Object manager;
    public final String userId;
    public final String configId;
    public final PatternToken token;
    public final Object callback;
    public final float intensity;
    public final int kind;

    public TokenCheckRunnable(Object manager, String userId, String configId, PatternToken token, Object callback,
            float intensity, int kind) {
        this.manager = manager;
        this.userId = userId;
        this.configId = configId;
        this.token = token;
        this.callback = callback;
        this.intensity = intensity;
        this.kind = kind;
    }

    @Override
    public final void run() {
        if (kind == 0) {
            GeneralPatternConfigManager mgr = (GeneralPatternConfigManager) manager;
            PatternCallback cb = (PatternCallback) callback;
            if (userId.equals(mgr.currentUserId) && configId.equals(mgr.activeConfigId)) {
                mgr.releaseToken();
                mgr.token = token;
                Bundle2 config = mgr.findConfig(configId);
                if (config != null) {
                    config.intensityMultiplier = intensity;
                }
                if (cb != null) {
                    cb.onDone();
                }
            } else {
                NativeAuth.releasePatternToken(token);
                if (cb != null) {
                    cb.onMessage("context shifted during activate");
                }
            }
            return;
        }
        RCConfigManager mgr = (RCConfigManager) manager;
        LoadCallback cb = (LoadCallback) callback;
        if (userId.equals(mgr.userId) && configId.equals(mgr.activeConfigId)) {
            mgr.clearActive();
            mgr.token = token;
            mgr.boundUserId = userId;
            mgr.boundConfigId = configId;
            SensitivityProfile config = mgr.findConfig(configId);
            if (config != null) {
                config.intensityMultiplier = intensity;
            }
            if (cb != null) {
                cb.onDone();
            }
        } else {
            NativeAuth.releasePatternToken(token);
            if (cb != null) {
                cb.onMessage("context shifted during activate");
            }
        }
    }
}
