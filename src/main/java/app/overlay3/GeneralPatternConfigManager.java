package app.overlay3;

import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Objects;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.color.BinaryWriter;
import app.config.RCConfigManager;
import app.core.LayoutBehavior;
import app.recoil.EventMessage;
import app.settings3.UiTask;
import app.ui2.BackgroundTask;
import app.ui2.ConfigTask;
import app.ui2.TaskRunner;
import app.ui2.UpdateListener;
import eventauth.JsonValue;
import moe.heroman.eventtest.App;
import moe.heroman.eventtest.auth.LicenseSessionService;
import moe.heroman.eventtest.auth.NativeAuth;
import moe.heroman.eventtest.auth.PatternToken;
import settings.SensitivitySettings;

/**
 * GeneralPatternConfigManager — the general-game recoil patterns of the current user (game): the
 * list, the active one (kept per user in prefs) with its native token, and edits staged on the
 * token before they are committed. Native work runs on the executor, results on mainHandler.
 */
public final class GeneralPatternConfigManager {
    public static GeneralPatternConfigManager instance;
    public final SharedPreferences prefs = App.appContext.getSharedPreferences("general_pattern_config_prefs", 0);
    public final ExecutorService executor = Executors.newSingleThreadExecutor();
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    public final ArrayList configs = new ArrayList<>();
    public final UpdateListener authListener;
    public String currentUserId;
    public String activeConfigId;
    public PatternToken token;
    public long lastSyncTime;
    public boolean hasPendingPattern;
    public SensitivitySettings pendingSettings;
    public String pendingUserId;
    public String pendingConfigId;

    public GeneralPatternConfigManager() {
        authListener = new UpdateListener(4, this);
        LicenseSessionService.getInstance().addListener(authListener);
    }

    public static synchronized GeneralPatternConfigManager getInstance() {
        if (instance == null) {
            instance = new GeneralPatternConfigManager();
        }
        return instance;
    }

    /** The native error text, else fallback. */
    public static String resolveName(String fallback) {
        String error = NativeAuth.getLastErrorMessage();
        return error != null && !error.isEmpty() ? error : fallback;
    }

    public static Bundle2 summaryToConfig(NativeAuth.ConfigSummary summary) {
        Bundle2 config = new Bundle2();
        config.guid = summary.guid;
        config.name = summary.name;
        config.isOfficial = summary.isOfficial;
        config.createdAt = summary.modifiedAt > 0L ? summary.modifiedAt : System.currentTimeMillis();
        config.intensityMultiplier = 1.0f;
        config.scopeSensitivities = new HashMap();
        for (String scope : Bundle2.SCOPES) {
            config.scopeSensitivities.put(scope, 1.0f);
        }
        config.rank = summary.version;
        return config;
    }

    public static byte[] serializePattern(SensitivitySettings settings) {
        BinaryWriter writer = new BinaryWriter(7);
        writer.beginObject();
        settings.write(writer);
        writer.end();
        return writer.stream.toByteArray();
    }

    public final Bundle2 findConfig(String guid) {
        if (guid == null) {
            return null;
        }
        for (Object config : configs) {
            if (guid.equals(((Bundle2) config).guid)) {
                return (Bundle2) config;
            }
        }
        return null;
    }

    public final boolean hasConfigNamed(String name) {
        for (Object config : configs) {
            if (((Bundle2) config).name.equals(name)) {
                return true;
            }
        }
        return false;
    }

    public final String uniqueName(String baseName) {
        int counter = 1;
        String candidate = baseName + " 1";
        while (hasConfigNamed(candidate)) {
            counter++;
            candidate = baseName + " " + counter;
        }
        return candidate;
    }

    /** Creates a personal pattern with default settings for the current user. */
    public final void createConfig(String name, ConfigLoadCallback callback) {
        String userId = currentUserId;
        if (userId == null) {
            mainHandler.post(() -> callback.onMessage("No bundle selected"));
            return;
        }
        executor.execute(() -> {
            Bundle2 config = summaryToConfig(new NativeAuth.ConfigSummary());
            config.guid = UUID.randomUUID().toString();
            config.name = name;
            config.rank = 1;
            int result = NativeAuth.commitPattern(serializePattern(new SensitivitySettings()),
                    RCConfigManager.encodeFloat(config.intensityMultiplier),
                    RCConfigManager.serializeScopes(new HashMap(config.scopeSensitivities)), config.guid, name, userId,
                    false, config.createdAt, config.createdAt, config.createdAt, config.rank);
            String message = result != 0 ? resolveName("Save failed") : null;
            mainHandler.post(() -> {
                if (message != null) {
                    callback.onMessage(message);
                } else {
                    if (userId.equals(currentUserId)) {
                        configs.add(config);
                    }
                    callback.onLoaded(config);
                }
            });
        });
    }

    /** Loads the user's configs (null: signs out), restoring the user's saved active config. */
    public final void switchAccount(String userId, PatternCallback callback) {
        if (userId == null || userId.isEmpty()) {
            mainHandler.post(new UiTask(this, 18, callback));
        } else if (userId.equals(currentUserId)) {
            if (callback != null) {
                mainHandler.post(new ErrorReportRunnable(callback, 5));
            }
        } else {
            executor.execute(new BackgroundTask(this, userId, callback, 18));
        }
    }

    public final void setActiveConfig(String guid, PatternCallback callback) {
        // Staged edits belong to the config being left, so they are committed first.
        if (hasPendingPattern) {
            applyPendingPattern(new EventMessage(4));
        }
        activeConfigId = guid;
        persistActiveConfig();
        if (guid == null) {
            releaseToken();
            if (callback != null) {
                mainHandler.post(new ErrorReportRunnable(callback, 5));
            }
        } else if (currentUserId != null) {
            executor.execute(new ConfigTask(this, currentUserId, (Serializable) guid, callback, 9));
        } else if (callback != null) {
            mainHandler.post(new ErrorReportRunnable(callback, 1));
        }
    }

    public final void persistActiveConfig() {
        if (currentUserId == null) {
            return;
        }
        String key = "active_general_pattern_config_" + currentUserId;
        if (activeConfigId != null) {
            prefs.edit().putString(key, activeConfigId).apply();
        } else {
            prefs.edit().remove(key).apply();
        }
    }

    public final void releaseToken() {
        if (token != null) {
            NativeAuth.releasePatternToken(token);
            token = null;
        }
    }

    /** A token is held for the current user's active config. */
    public final boolean isActive() {
        return isCurrent(currentUserId, activeConfigId);
    }

    public final boolean isCurrent(String userId, String configId) {
        return token != null && userId != null && userId.equals(currentUserId) && Objects.equals(configId, activeConfigId);
    }

    /**
     * Puts edited settings on the live token and keeps them to commit later; false when no token is
     * bound to the active config or the native layer refuses.
     */
    public final boolean stagePattern(SensitivitySettings settings) {
        Bundle2 config = isActive() ? findConfig(activeConfigId) : null;
        if (config == null || NativeAuth.reloadPatternMetadata(token, RCConfigManager.encodeFloat(config.intensityMultiplier),
                RCConfigManager.serializeScopes(new HashMap(config.scopeSensitivities))) != 0) {
            return false;
        }
        pendingSettings = settings;
        pendingUserId = currentUserId;
        pendingConfigId = activeConfigId;
        hasPendingPattern = true;
        return true;
    }

    /** Commits the staged settings if they still belong to the active config; drops them otherwise. */
    public final void applyPendingPattern(PatternCallback callback) {
        SensitivitySettings staged = hasPendingPattern ? pendingSettings : null;
        boolean current = Objects.equals(pendingUserId, currentUserId) && Objects.equals(pendingConfigId, activeConfigId);
        pendingSettings = null;
        pendingUserId = null;
        pendingConfigId = null;
        hasPendingPattern = false;
        if (staged != null && current) {
            saveActivePattern(staged.roundTrip(), callback);
        } else {
            mainHandler.post(new ErrorReportRunnable(callback, 5));
        }
    }

    /** Writes settings into the active config (official configs are read-only) and re-activates it. */
    public final void saveActivePattern(SensitivitySettings settings, PatternCallback callback) {
        Bundle2 config = findConfig(activeConfigId);
        if (activeConfigId == null) {
            mainHandler.post(new ErrorReportRunnable(callback, 0));
        } else if (currentUserId == null) {
            mainHandler.post(new ErrorReportRunnable(callback, 1));
        } else if (config == null) {
            mainHandler.post(new ErrorReportRunnable(callback, 2));
        } else if (config.isOfficial) {
            mainHandler.post(new ErrorReportRunnable(callback, 4));
        } else {
            PatternSnapshot snapshot = new PatternSnapshot(currentUserId, config.guid, config.name, false,
                    config.createdAt, config.rank, config.intensityMultiplier, new HashMap(config.scopeSensitivities));
            executor.execute(new TaskRunner(this, snapshot, settings, callback, Math.max(1, config.rank) + 1, 1));
        }
    }

    /** Reads the active config's settings (the staged ones while edits are pending). */
    public final void loadActivePattern(PatternLoadCallback callback) {
        String userId = currentUserId;
        String configId = activeConfigId;
        if (userId == null || configId == null) {
            mainHandler.post(callback::onReady);
        } else if (hasPendingPattern && pendingSettings != null) {
            SensitivitySettings staged = pendingSettings.roundTrip();
            mainHandler.post(() -> callback.onPatternLoaded(staged));
        } else {
            executor.execute(() -> {
                long handle = NativeAuth.getPattern(userId, configId);
                if (handle == 0L) {
                    mainHandler.post(callback::onReady);
                    return;
                }
                byte[] data;
                try {
                    data = NativeAuth.getConfigSealed(16, handle);
                } finally {
                    NativeAuth.releaseConfig(handle);
                }
                JsonValue root = data != null && data.length != 0 ? LayoutBehavior.readTag(data) : null;
                SensitivitySettings settings = root != null ? SensitivitySettings.read(root) : new SensitivitySettings();
                mainHandler.post(() -> callback.onPatternLoaded(settings));
            });
        }
    }
}
