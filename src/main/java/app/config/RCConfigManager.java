/*
 * Keeps the signed-in user's sensitivity profiles and tracks which one is active. The manager
 * hands native calls and slow work to a single-thread executor and posts every outcome back
 * through a main-looper Handler. The active id is saved per user in SharedPreferences. A native
 * pattern token is bound to one user and config, and matchesPending checks that binding.
 * tryRestore stores a pending RemoteConfig when the native metadata reload succeeds. commitPending
 * later applies that config only if the user and active config still match, and exportConfig
 * reuses it in the same case.
 */
package app.config;

import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import app.ui2.ConfigStepCallback;
import app.color.BinaryWriter;
import app.overlay2.OverlayDelegate;
import app.overlay3.DispatchRunnable;
import app.overlay3.PatternSnapshot;
import app.recoil.EventMessage;
import app.recoil2.RecoilCallback;
import app.ui2.AuthRunnable;
import app.ui2.SensitivityProfile;
import app.ui2.TaskRunner;
import app.ui2.UpdateListener;
import app.util.ColorUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import moe.heroman.eventtest.App;
import moe.heroman.eventtest.auth.LicenseSessionService;
import moe.heroman.eventtest.auth.NativeAuth;
import moe.heroman.eventtest.auth.PatternToken;

public final class RCConfigManager {

    /**
     * Created lazily by getInstance and kept for the life of the process.
     */
    public static RCConfigManager instance;
    public final SharedPreferences prefs;
    public final ExecutorService executor;
    public final Handler mainHandler;
    /**
     * Raw list of SensitivityProfile entries; every lookup below casts each element, so only
     * SensitivityProfile may be added.
     */
    public final ArrayList configs = new ArrayList<>();
    public UpdateListener authListener;
    public String userId;
    public String activeConfigId = null;
    /**
     * User id and config id the current token belongs to; matchesPending compares them.
     */
    public String boundUserId;
    public String boundConfigId;
    public long lastLoadTime = 0;
    /**
     * Native pattern token owned by this manager; clearActive releases it and sets it to null so
     * it is never released twice.
     */
    public PatternToken token;
    /**
     * Pending state written together by tryRestore and cleared together by commitPending, so the
     * four fields always change as one group.
     */
    public RemoteConfig pendingSnapshot;
    public String pendingUserId;
    public String pendingConfigId;
    public OverlayDelegate overlayDelegate;
    public boolean hasPending;

    public RCConfigManager() {
        this.prefs = App.appContext.getSharedPreferences("rc_config_prefs", 0);
        this.executor = Executors.newSingleThreadExecutor();
        this.mainHandler = new Handler(Looper.getMainLooper());
        if (authListener != null) return;
        // The listener is built around this instance and registered with LicenseSessionService.
        authListener = new UpdateListener(6, this);
        LicenseSessionService.getInstance().addListener(authListener);
    }

    /**
     * Synchronized so that concurrent first calls still create only one manager.
     */
    public static synchronized RCConfigManager getInstance() {
        if (instance == null) instance = new RCConfigManager();
        return instance;
    }

    /**
     * Output is an object whose one field, id 0x55, holds the float as written by
     * BinaryWriter.writeFloat.
     */
    public static byte[] encodeFloat(float value) {
        BinaryWriter writer = new BinaryWriter(7);
        writer.beginObject();
        writer.writeByte(0x55);
        BinaryWriter.writeFloat(writer.stream(), value);
        writer.endValue();
        writer.end();
        return writer.stream.toByteArray();
    }

    /**
     * Any exception is logged and turned into an empty array, so callers get a zero-length result
     * instead of a throw.
     */
    public static byte[] serializeConfig(RemoteConfig config) {
        try {
            BinaryWriter writer = new BinaryWriter(7);
            writer.beginObject();
            config.write(writer);
            writer.end();
            return writer.stream.toByteArray();
        } catch (Exception e) {
            Log.e("RCConfigManager", "Failed to serialize RCConfig", e);
            return new byte[0];
        }
    }

    /**
     * Every value must be a Float or the cast throws ClassCastException. Entries are written in
     * HashMap iteration order, which is not fixed.
     */
    public static byte[] serializeScopes(HashMap scopes) {
        BinaryWriter writer = new BinaryWriter(7);
        writer.beginObject();
        Iterator iterator = scopes.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry entry = (Map.Entry)iterator.next();
            String key = (String) entry.getKey();
            float value = ((Float) entry.getValue()).floatValue();
            writer.writeEntry(key, value);
        }
        writer.end();
        return writer.stream.toByteArray();
    }

    // Prefers the native layer's last error over the given fallback message.
    public static String resolveError(String message) {
        String error = NativeAuth.getLastErrorMessage();
        if (error != null && !error.isEmpty()) {
            return error;
        }
        return message;
    }

    public static SensitivityProfile toConfigEntry(NativeAuth.ConfigSummary summary) {

        // A modifiedAt of zero or less is replaced by the current time. For example, 0 becomes
        // now, while 1500 stays 1500.
        long createdAt = summary.modifiedAt > 0L ? summary.modifiedAt : System.currentTimeMillis();
        SensitivityProfile profile = new SensitivityProfile();
        profile.guid = summary.guid;
        profile.name = summary.name;
        profile.official = summary.isOfficial;
        profile.createdAt = createdAt;
        profile.intensityMultiplier = 1.0f;
        // Default scope multipliers, the same set createConfig uses, so a summary from the native
        // list starts with the sensitivities of a fresh profile.
        HashMap scopes = new HashMap<>();
        scopes.put("no_scope", 1.0f);
        scopes.put("iron_sights", 0.5f);
        scopes.put("2x", 0.3f);
        scopes.put("3x", 0.22f);
        scopes.put("4x", 0.14f);
        scopes.put("6x", 0.12f);
        scopes.put("8x", 0.1f);
        profile.scopeSensitivities = scopes;
        profile.index = summary.version;
        return profile;
    }

    /**
     * Succeeds only when an active config and user exist, the token is bound to exactly that pair,
     * the profile is in configs, and reloadPatternMetadata returns 0. Only then is config recorded
     * as pending. The reference itself is stored; commitPending and exportConfig take copies.
     */
    public final boolean tryRestore(RemoteConfig config) {
        if (activeConfigId != null && userId != null && matchesPending(userId, activeConfigId)) {
            SensitivityProfile profile = findConfig(activeConfigId);
            if (profile != null) {
                byte[] intensityData = encodeFloat(profile.intensityMultiplier);
                byte[] scopeData = serializeScopes(new HashMap(profile.scopeSensitivities));
                if (intensityData != null && scopeData != null && NativeAuth.reloadPatternMetadata(this.token, intensityData, scopeData) == 0) {
                    pendingSnapshot = config;
                    pendingUserId = userId;
                    pendingConfigId = activeConfigId;
                    hasPending = true;
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Exact, case-sensitive linear scan; a profile with a null name makes equals throw
     * NullPointerException.
     */
    public final boolean hasConfigNamed(String name) {

        Iterator iterator = configs.iterator();
        while (iterator.hasNext()) {
            SensitivityProfile entry = (SensitivityProfile)iterator.next();
            if (entry.name.equals(name)) return true;
        }
        return false;
    }

    /**
     * Without a signed-in user, only an error task is posted and nothing is saved. Otherwise a
     * random UUID, the current time and the default scope map go to ConfigSaveTask on the
     * executor.
     */
    public final void createConfig(String name, ConfigListener listener) {
        if (userId == null) {
            BundleErrorTask task = new BundleErrorTask(listener, 0);
            mainHandler.post(task);
            return;
        }
        String newId = UUID.randomUUID().toString();
        long timestamp = System.currentTimeMillis();
        String uid = userId;
        HashMap scopes = new HashMap<>();
        scopes.put("no_scope", 1.0f);
        scopes.put("iron_sights", 0.5f);
        scopes.put("2x", 0.3f);
        scopes.put("3x", 0.22f);
        scopes.put("4x", 0.14f);
        scopes.put("6x", 0.12f);
        scopes.put("8x", 0.1f);
        ConfigSaveTask task = new ConfigSaveTask(this, uid, scopes, listener, newId, name, timestamp);
        executor.execute(task);
    }

    /**
     * Returns the first profile whose guid equals configId; a null id returns null without
     * scanning.
     */
    public final SensitivityProfile findConfig(String configId) {

        if (configId == null) return null;
        Iterator iterator = configs.iterator();
        while (iterator.hasNext()) {
            SensitivityProfile summary = (SensitivityProfile)iterator.next();
            if (summary.guid.equals(configId)) return summary;
        }
        return null;
    }

    /**
     * Both branches clear all pending state before doing anything else, so a pending config is
     * applied at most once. It is applied only if it still belongs to the current user and active
     * config; Objects.equals lets two nulls match. The snapshot is copied before the fields are
     * cleared, so applyConfig works on its own object.
     */
    public final void commitPending(LoadCallback callback) {
        boolean pending = hasPending;
        Handler handler = mainHandler;
        if (pending && pendingSnapshot != null) {
            if (Objects.equals(pendingUserId, userId) && Objects.equals(pendingConfigId, activeConfigId)) {
                RemoteConfig copy = pendingSnapshot.copy();
                pendingSnapshot = null;
                pendingUserId = null;
                pendingConfigId = null;
                hasPending = false;
                applyConfig(copy, callback);
            } else {
                pendingSnapshot = null;
                pendingUserId = null;
                pendingConfigId = null;
                hasPending = false;
                handler.post(new ConfigErrorTask(callback, 5));
            }
        } else {
            handler.post(new ConfigErrorTask(callback, 5));
        }
    }

    /**
     * The first candidate comes from ColorUtil.concat(name, " 1"). Later ones are name + "
     * 2", " 3" and so on until the name is unused. The loop ends because configs is finite.
     */
    public final String uniqueName(String name) {
        int suffix = 1;
        String candidate = ColorUtil.concat(name, " 1");
        while (hasConfigNamed(candidate)) {
            // Example: with "Pro 1" and "Pro 2" taken, suffix reaches 3 and the result is "Pro 3".
            int n = ++suffix;
            candidate = name + " " + n;
        }
        return candidate;
    }

    public final void setActiveConfig(String configId, LoadCallback listener) {

        // Runs before activeConfigId changes, so a pending config is checked against the
        // previously active config and not the new one.
        if (hasPending) commitPending(new EventMessage(13));
        Handler handler = mainHandler;
        // A null id releases the token, clears the binding and removes the saved key; the listener
        // is optional.
        if (configId == null) {
            activeConfigId = null;
            clearActive();
            persistActive();
            if (listener != null) handler.post(new ConfigErrorTask(listener, 5));
        } else {
            activeConfigId = configId;
            // persistActive does nothing while userId is null, so the choice is saved only for a
            // signed-in user.
            persistActive();
            String uid = userId;
            if (uid != null) {
                app.ui2.ConfigTask task = new app.ui2.ConfigTask((Object) this, uid, (java.io.Serializable) configId, (Object) listener, 16);
                executor.execute(task);
            } else {
                if (listener != null) handler.post(new ConfigErrorTask(listener, 6));
            }
        }
    }

    /**
     * Uses a copy of the pending config when it belongs to this exact user and config; no native
     * load is needed then, so it is posted straight to the main thread. Otherwise ConfigLoadTask
     * loads on the executor. With no active config or user, only the failure runnable is posted.
     */
    public final void exportConfig(ExportCallback callback) {
        String configId = activeConfigId;
        String uid = userId;
        Handler handler = mainHandler;
        if (configId != null && uid != null) {
            RemoteConfig snapshot = null;
            if (hasPending && pendingSnapshot != null && uid.equals(pendingUserId) && configId.equals(pendingConfigId)) {
                snapshot = pendingSnapshot.copy();
            }
            if (snapshot != null) {
                handler.post(new AuthRunnable(this, uid, configId, callback, snapshot, 11));
            } else {
                ConfigLoadTask task = new ConfigLoadTask(this, uid, configId, callback);
                executor.execute(task);
            }
        } else {
            handler.post(new DispatchRunnable(11, callback));
        }
    }

    public final void clearActive() {
        
        if (token != null) {
            NativeAuth.releasePatternToken(token);
            this.token = null;
        }
        boundUserId = null;
        boundConfigId = null;
    }

    /**
     * Key is per user, for example "active_rc_config_u42". apply() writes asynchronously, so this
     * never blocks the caller.
     */
    public final void persistActive() {

        if (userId == null) return;
        String key = "active_rc_config_" + userId;
        SharedPreferences prefs = this.prefs;
        if (activeConfigId != null) prefs.edit().putString(key, activeConfigId).apply();
        else prefs.edit().remove(key).apply();
    }

    /**
     * Each missing precondition posts its own error code: no active id, no user, or an active id
     * missing from configs. The snapshot gets its own copy of the scope map, so later edits to the
     * profile do not reach the task.
     */
    public final void applyConfig(RemoteConfig config, LoadCallback callback) {
        String activeId = activeConfigId;
        Handler handler = mainHandler;
        if (activeId == null) {
            handler.post(new ConfigErrorTask(callback, 0));
        } else if (userId == null) {
            handler.post(new ConfigErrorTask(callback, 1));
        } else {
            SensitivityProfile profile = findConfig(activeId);
            if (profile == null) {
                handler.post(new ConfigErrorTask(callback, 2));
            } else {
                boolean isOfficial = profile.official;
                String currentOwner = userId;

                PatternSnapshot snapshot = new PatternSnapshot(currentOwner, profile.guid, profile.name, isOfficial, profile.createdAt, profile.index, profile.intensityMultiplier, new HashMap(new HashMap(profile.scopeSensitivities)));
                if (!isOfficial) {
                    // A user profile is saved in place with a version one above the current one,
                    // with a floor of 1: index 0 or 1 gives 2, index 4 gives 5.
                    TaskRunner task = new TaskRunner(this, snapshot, config, callback, Math.max(1, profile.index) + 1, 3);
                    executor.execute(task);
                } else if (currentOwner.equals(userId)) {
                    // An official profile is not written in place. A copy with a free name is
                    // created, and the copied config is handed on through ConfigStepCallback.
                    String uniqueName = uniqueName(profile.name);
                    RemoteConfig snapshotPayload = config.copy();
                    createConfig(uniqueName, new ConfigStepCallback(this, snapshot, callback, snapshotPayload, 10));
                } else {
                    handler.post(new ConfigErrorTask(callback, 3));
                }
            }
        }
    }

    /**
     * A null or empty id posts DispatchTask even when callback is null. The current user's id is
     * not reloaded, and only a non-null callback hears about that. Any other id is fetched by
     * ConfigTask kind 2 on the executor.
     */
    public final void loadConfig(String targetUserId, RecoilCallback callback) {
        Handler handler = mainHandler;
        if (targetUserId == null || targetUserId.isEmpty()) {
            handler.post(new DispatchTask(this, 2, callback));
            return;
        }
        if (targetUserId.equals(userId)) {
            if (callback != null) handler.post(new ConfigErrorTask(callback, 5));
            return;
        }
        ConfigTask task = new ConfigTask(this, targetUserId, callback, 2);
        executor.execute(task);
    }
    /**
     * True only while a token is held and it is bound to this user and config; nulls compare
     * equal.
     */
    public final boolean matchesPending(String uid, String configId) {
        return token != null && Objects.equals(boundUserId, uid) && Objects.equals(boundConfigId, configId);
    }
}
