/*
 * Keeps a process-wide singleton holding the saved mapping profiles of one bundle. It also tracks
 * which profile is active, plus the native token and mapping list loaded for that profile. The
 * public operations first check bundleId on the calling thread and capture the bundle id and
 * landscape window size. They then hand the work to one single-thread executor, so tasks run one
 * at a time in submission order. Early-exit paths post their callback through mainHandler. The
 * active profile id is persisted per bundle in SharedPreferences. Static helpers serialize
 * actions, filter group members through NativeAuth, and turn native summaries into SavedProfile
 * objects.
 */
package app.overlay;

import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.action.BaseAction;
import app.ui2.ConfigStepCallback;
import app.color.BinaryWriter;
import app.net.ShareTask;
import app.overlay2.OverlayDelegate;
import app.overlay2.OverlayErrorHandler;
import app.ui2.AppState;
import app.ui2.BackgroundTask;
import app.ui2.ConfigTask;
import app.ui2.DispatchHolder;
import app.ui2.TaskRunnable;
import app.ui2.MainThreadTask;
import app.ui2.UpdateListener;
import eventauth.JsonValue;
import moe.heroman.eventtest.App;
import moe.heroman.eventtest.auth.LicenseSessionService;
import moe.heroman.eventtest.auth.MappingToken;
import moe.heroman.eventtest.auth.NativeAuth;

/**
 * 触摸映射配置管理器 — 每个 bundle 独立管理配置列表
 */
public final class MappingConfigManager {
    /**
     * Created lazily on the first getInstance call and reused afterwards.
     */
    public static MappingConfigManager instance;
    public String bundleId = null;
    /**
     * Raw list of SavedProfile for the current bundle; hasConfigNamed and findConfig search it
     * linearly, so lookups cost one pass per call.
     */
    public final ArrayList configs = new ArrayList();
    public String activeConfigId = null;
    public MappingToken activeToken = null;
    /**
     * Volatile so a reference written on the executor thread or cleared by releaseToken is seen by
     * other threads without extra locking.
     */
    public volatile List activeMappings = null;
    public OverlayDelegate mappingListener;
    public long lastSyncTime = 0;
    public UpdateListener authListener;
    public final SharedPreferences prefs = App.instance.getSharedPreferences("mapping_config_prefs", 0);
    /**
     * A single worker thread means create, select, load, duplicate and bundle-switch tasks never
     * overlap and run in the order they were submitted.
     */
    public final ExecutorService executor = Executors.newSingleThreadExecutor();
    public final Handler mainHandler = new Handler(Looper.getMainLooper());

    public MappingConfigManager() {
        if (authListener != null) return;
        // Registers an UpdateListener bound to this manager on the LicenseSessionService
        // singleton.
        authListener = new UpdateListener(2, this);
        LicenseSessionService.getInstance().addListener(authListener);
    }

    public static MappingConfigManager getInstance() {
        if (instance == null)
            instance = new MappingConfigManager();
        return instance;
    }

    /**
     * 序列化 actions 列表为字节
     */
    public static byte[] serialize(List actions) {
        BinaryWriter writer = new BinaryWriter(7);
        writer.beginArray();
        if (actions != null) {
            for (BaseAction action : (List<BaseAction>) actions) {
                writer.beginObject();
                action.writeTo(writer);
                writer.end();
            }
        }
        writer.end();
        return writer.stream.toByteArray();
    }

    /**
     * 过滤 smart_long_press_group 的 members, 只保留 entitled 的 nodes
     */
    public static void filterGroupMembers(JsonValue action, String pwd) {
        // Only smart_long_press_group actions are touched; any other node name, or an empty member
        // list, returns before anything native is called.
        try {
            String nodeName = action.getString(2, "");
            if (!"smart_long_press_group".equals(nodeName)) return;
            List<JsonValue> members = action.getArray(76);
            if (members.isEmpty()) return;

            // 构建 members 数组 (每个 member 是一个 node entry)
            BinaryWriter w = new BinaryWriter(7);
            w.beginArray();
            for (JsonValue m : members) {
                JsonValue node = m.getObject(77);
                if (node != null) {
                    w.endValue();
                    BinaryWriter.writeJson(w.stream(), node);
                } else {
                    // A member without a node still gets an empty object, so later indices stay
                    // aligned.
                    w.beginObject();
                    w.end();
                }
            }
            w.end();

            // native 过滤
            int[] allowedIndices = NativeAuth.filterEntitledNodes(
                    w.stream.toByteArray(), pwd);
            // A null result means no filtering decision, so members are left unchanged.
            if (allowedIndices == null) return;

            // 只保留 allowed 的 members
            HashSet<Integer> allowed = new HashSet<>();
            for (int i : allowedIndices) allowed.add(i);
            ArrayList<JsonValue> filtered = new ArrayList<>();
            for (int i = 0; i < members.size(); i++) {
                if (allowed.contains(i)) filtered.add(members.get(i));
            }
            // Clears and refills the list returned by getArray(76) in place rather than replacing
            // it.
            members.clear();
            members.addAll(filtered);
        } catch (Exception e) {
            // Any exception is logged and swallowed, so callers never see a failure from this
            // method.
            Log.e("MappingConfigManager", "filterGroupMembers failed", e);
        }
    }

    /** 从 ConfigSummary 转换为 SavedProfile */
    public static SavedProfile summaryToConfig(NativeAuth.ConfigSummary summary) {
        // The native modification time doubles as the creation time; zero or negative values fall
        // back to the current clock.
        long createdAt = summary.modifiedAt;
        if (createdAt <= 0) createdAt = System.currentTimeMillis();
        SavedProfile profile = new SavedProfile();
        profile.guid = summary.guid;
        profile.name = summary.name;
        profile.official = summary.isOfficial;
        profile.createdAt = createdAt;
        profile.version = summary.version;
        return profile;
    }

    /** NativeAuth 有非空消息时返回该消息, 否则返回 fallback */
    public static String resolveBundleName(String fallback) {
        String msg = NativeAuth.getLastErrorMessage();
        return (msg != null && !msg.isEmpty()) ? msg : fallback;
    }

    public final boolean hasConfigNamed(String name) {
        for (SavedProfile c : (ArrayList<SavedProfile>) configs) {
            // Case-insensitive, so "Default" and "default" count as the same name.
            if (c.name.equalsIgnoreCase(name)) return true;
        }
        return false;
    }

    public final void createConfig(String name, ProfileCallback callback) {
        // Without a selected bundle, nothing is created and only the TaskRunnable is posted to the
        // main thread.
        if (bundleId == null) {
            Log.e("MappingConfigManager", "Cannot create config: no bundle selected");
            mainHandler.post(new TaskRunnable(15, callback));
            return;
        }
        String guid = UUID.randomUUID().toString();
        long now = System.currentTimeMillis();
        // Captured now so the task works on the bundle selected at call time, even if selectBundle
        // changes bundleId before the executor runs it.
        String savedBundleId = bundleId;
        int width = DispatchHolder.getWindowHolder().getLandscapeSize().getWidth();
        int height = DispatchHolder.getWindowHolder().getLandscapeSize().getHeight();
        executor.execute(new CreateConfigTask(width, height, now, callback, this, guid, name, savedBundleId));
    }

    public final SavedProfile findConfig(String guid) {
        for (SavedProfile c : (ArrayList<SavedProfile>) configs) {
            if (c.guid.equals(guid)) return c;
        }
        return null;
    }

    public final String uniqueName(String baseName) {
        // Example: with "Game" and "Game 1" taken, the loop tries "Game 1" and then returns "Game
        // 2"; the comparison is case-insensitive like hasConfigNamed.
        if (!hasConfigNamed(baseName)) return baseName;
        int i = 1;
        String candidate;
        do {
            candidate = baseName + " " + i;
            i++;
        } while (hasConfigNamed(candidate));
        return candidate;
    }

    public final void selectConfig(String guid, MessageCallback callback) {
        Handler handler = mainHandler;
        // A null guid clears the selection: the stored key is removed, the token and mappings are
        // released, AppState is cleared, and code 0 is posted.
        if (guid == null) {
            if (activeConfigId != null) {
                findConfig(activeConfigId);
            }
            activeConfigId = null;
            saveActiveConfig();
            releaseToken();
            AppState.getInstance().setActiveConfig(null);
            if (callback != null)
                handler.post(new ConfigLoadRunnable(callback, 0));
            return;
        }
        // The id is only stored as active when a bundle is selected and the guid is in configs;
        // loading below still proceeds for an unknown guid.
        if (bundleId != null && findConfig(guid) != null) {
            activeConfigId = guid;
            saveActiveConfig();
        }
        String currentBundle = bundleId;
        ConfigStepCallback handler2 = new ConfigStepCallback(this, guid, callback, currentBundle, 5);
        // With no bundle, the step callback gets TaskRunnable code 14 on the main thread instead
        // of a background ConfigTask.
        if (currentBundle == null) {
            handler.post(new TaskRunnable(14, handler2));
            return;
        }
        executor.execute(new ConfigTask(this, currentBundle, (java.io.Serializable) guid, handler2, 4));
    }

    public final void loadMappings(String guid, OverlayErrorHandler handler2) {
        String bid = bundleId;
        // Same no-bundle guard as the other entry points, here posting code 13 to the error
        // handler.
        if (bid == null) {
            mainHandler.post(new TaskRunnable(13, handler2));
            return;
        }
        int width = DispatchHolder.getWindowHolder().getLandscapeSize().getWidth();
        int height = DispatchHolder.getWindowHolder().getLandscapeSize().getHeight();
        executor.execute(new ShareTask(this, bid, guid, handler2, width, height));
    }

    public final void releaseToken() {
        // The token is released at most once because it is nulled right after; activeMappings is
        // cleared even when no token was held.
        if (activeToken != null) {
            NativeAuth.releaseMappingToken(activeToken);
            activeToken = null;
        }
        activeMappings = null;
    }

    public final void saveActiveConfig() {
        if (bundleId == null) return;
        // One key per bundle, e.g. bundle "abc" uses "active_config_abc"; apply() commits
        // asynchronously, so the write does not block the caller.
        String key = "active_config_" + bundleId;
        if (activeConfigId != null) {
            prefs.edit().putString(key, activeConfigId).apply();
        } else {
            prefs.edit().remove(key).apply();
        }
    }

    public final void duplicateConfig(String guid, List actions, MessageCallback callback) {
        SavedProfile existing = findConfig(guid);
        // An unknown guid posts ConfigLoadRunnable code 1 and submits no task.
        if (existing == null) {
            mainHandler.post(new ConfigLoadRunnable(callback, 1));
            return;
        }
        // guid2 holds the bundle id, not a profile guid.
        String guid2 = bundleId;
        String name = existing.name;
        boolean official = existing.official;
        long createdAt = existing.createdAt;
        int version = existing.version;
        // The version is floored at 1 before incrementing: version 0 or 1 becomes 2, and version 4
        // becomes 5.
        int newVersion = Math.max(1, version) + 1;
        int width = DispatchHolder.getWindowHolder().getLandscapeSize().getWidth();
        int height = DispatchHolder.getWindowHolder().getLandscapeSize().getHeight();
        executor.execute(new UpdateConfigTask(this, actions, guid, name, guid2, official, createdAt, newVersion, width, height, callback));
    }

    public final void selectBundle(String bundleId2, MessageCallback callback) {
        Handler handler = mainHandler;
        // Null or empty ids are rejected on the main thread with MainThreadTask code 13.
        if (bundleId2 == null || bundleId2.isEmpty()) {
            handler.post(new MainThreadTask(this, 13, callback));
            return;
        }
        // Re-selecting the current bundle skips reloading and posts code 0 directly.
        if (bundleId2.equals(bundleId)) {
            handler.post(new ConfigLoadRunnable(callback, 0));
            return;
        }
        executor.execute(new BackgroundTask(this, bundleId2, callback, 7));
    }
}
