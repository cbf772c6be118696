package app.overlay3;

import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.util.Size;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.color.BinaryWriter;
import app.settings3.UiTask;
import app.ui2.BackgroundTask;
import app.ui2.ConfigTask;
import app.ui2.DispatchHolder;
import app.ui2.SaveFileTask;
import app.ui2.UpdateListener;
import eventauth.JsonValue;
import moe.heroman.eventtest.App;
import moe.heroman.eventtest.auth.LicenseSessionService;
import moe.heroman.eventtest.auth.NativeAuth;
import moe.heroman.eventtest.auth.RecognitionToken;

/**
 * GeneralRecognitionConfigManager — the general recognition layouts (DPadButton node sets) of the
 * current user (game): the list, the active one (kept per user in prefs) and its native token.
 * Native work runs on the executor, results on mainHandler.
 */
public final class GeneralRecognitionConfigManager {
    public static GeneralRecognitionConfigManager instance;
    public final SharedPreferences prefs = App.appContext.getSharedPreferences("general_recognition_config_prefs", 0);
    public final ExecutorService executor = Executors.newSingleThreadExecutor();
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    public final ArrayList configs = new ArrayList<>();
    public final UpdateListener authListener;
    public String userId;
    public String activeConfigGuid;
    public RecognitionToken token;
    public long lastSyncTime;

    public GeneralRecognitionConfigManager() {
        authListener = new UpdateListener(5, this);
        LicenseSessionService.getInstance().addListener(authListener);
    }

    public static synchronized GeneralRecognitionConfigManager getInstance() {
        if (instance == null) {
            instance = new GeneralRecognitionConfigManager();
        }
        return instance;
    }

    /** The native error text, else fallback. */
    public static String resolveId(String fallback) {
        return GeneralPatternConfigManager.resolveName(fallback);
    }

    public static BundleItem configFromSummary(NativeAuth.ConfigSummary summary) {
        long createdAt = summary.modifiedAt > 0L ? summary.modifiedAt : System.currentTimeMillis();
        BundleItem config = new BundleItem(summary.guid, summary.name, summary.isOfficial, createdAt);
        config.sortIndex = summary.version;
        return config;
    }

    /** A node stored by encodeNodes; null for a slot this version does not know. */
    public static DPadButton nodeFromTlv(JsonValue json) {
        try {
            ButtonAction type = ButtonAction.valueOf(json.getString(78, null));
            float width = (float) json.getDouble(7);
            return new DPadButton(type, (float) json.getDouble(3), (float) json.getDouble(4), width / 2.0f);
        } catch (RuntimeException e) {
            Log.e("GeneralRecognitionConfigManager", "Failed to parse node", e);
            return null;
        }
    }

    /** Each node as its slot name (key 78), centre (3, 4) and bounding size (7, 8). */
    public static byte[] encodeNodes(ArrayList nodes) {
        BinaryWriter writer = new BinaryWriter(7);
        writer.beginArray();
        for (Object item : nodes) {
            DPadButton node = (DPadButton) item;
            writer.beginObject();
            writer.writeString(2, "general_recognition");
            writer.writeString(78, node.type.name());
            writer.writeInt(3, Math.round(node.centerX));
            writer.writeInt(4, Math.round(node.centerY));
            writer.writeInt(7, Math.round(node.radius * 2.0f));
            writer.writeInt(8, Math.round(node.radius * 2.0f));
            writer.end();
        }
        writer.end();
        return writer.stream.toByteArray();
    }

    public final BundleItem findByGuid(String guid) {
        if (guid == null) {
            return null;
        }
        for (Object config : configs) {
            if (guid.equals(((BundleItem) config).guid)) {
                return (BundleItem) config;
            }
        }
        return null;
    }

    public final boolean hasConfigNamed(String name) {
        for (Object config : configs) {
            if (((BundleItem) config).name.equals(name)) {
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

    /** Loads the user's layouts (null: signs out), restoring the user's saved active layout. */
    public final void loadForUser(String user, ConfigCallback callback) {
        if (user == null || user.isEmpty()) {
            mainHandler.post(new UiTask(this, 21, callback));
        } else if (user.equals(userId)) {
            if (callback != null) {
                mainHandler.post(callback::onDone);
            }
        } else {
            executor.execute(new BackgroundTask(this, user, callback, 22));
        }
    }

    public final void setActiveConfig(String guid, ConfigCallback callback) {
        activeConfigGuid = guid;
        saveActiveConfig();
        if (guid == null) {
            releaseToken();
            if (callback != null) {
                mainHandler.post(callback::onDone);
            }
        } else if (userId != null) {
            executor.execute(new ConfigTask(this, userId, (Serializable) guid, callback, 12));
        } else if (callback != null) {
            mainHandler.post(() -> callback.onMessage("No bundle selected"));
        }
    }

    /**
     * Creates a layout named name for the current user with the default regions: each button's circle fills the
     * square the PUBG default layout (RecognitionConfigManager.runRecognition, top-left corner and side) gives it,
     * centred on the square's centre with half the side as the radius.
     */
    public final void createConfig(String name, ConfigLoadCallback2 callback) {
        if (userId == null) {
            mainHandler.post(() -> callback.onMessage("No bundle selected"));
            return;
        }
        Size display = DispatchHolder.getWindowHolder().getDisplaySize();
        float centerX = display.getWidth() / 2.0f;
        float centerY = display.getHeight() / 2.0f;
        float height = display.getHeight();
        float half = 0.042f * height / 2.0f;
        ArrayList<DPadButton> nodes = new ArrayList<>();
        nodes.add(new DPadButton(ButtonAction.CROUCH, centerX - 0.13f * height + half, centerY + 0.182f * height + half, half));
        nodes.add(new DPadButton(ButtonAction.PRONE, centerX + half, centerY + 0.182f * height + half, half));
        nodes.add(new DPadButton(ButtonAction.SCOPE_TOGGLE, centerX + 0.13f * height + half,
                centerY - 0.026f * height + half, half));
        executor.execute(new SaveFileTask(this, nodes, UUID.randomUUID().toString(), name, userId,
                System.currentTimeMillis(), callback, 1));
    }

    public final void saveActiveConfig() {
        if (userId == null) {
            return;
        }
        String key = "active_general_recognition_config_" + userId;
        if (activeConfigGuid != null) {
            prefs.edit().putString(key, activeConfigGuid).apply();
        } else {
            prefs.edit().remove(key).apply();
        }
    }

    public final void releaseToken() {
        if (token != null) {
            NativeAuth.releaseRecognitionToken(token);
            token = null;
        }
    }
}
