/*
 * Manages recognition configs for the app through one shared instance: an in-memory list of cloud
 * configs, the selected config id, the current config id and a native recognition token. Heavy
 * work is handed to a single-thread executor as task objects, and results reach callers through
 * runnables posted to a main-looper Handler, so listeners are called on the UI thread. The
 * selected id is persisted in SharedPreferences under a key built from the current config id.
 * Static helpers build editor nodes from attachment slots, write nodes to a binary keyed format
 * and read them back from JSON using the same keys.
 */
package app.ui2;

import android.content.SharedPreferences;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.util.Size;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.color.BinaryWriter;
import app.overlay2.OverlayDelegate;
import app.recoil2.RecoilCallback;
import eventauth.JsonValue;
import moe.heroman.eventtest.App;
import moe.heroman.eventtest.auth.LicenseSessionService;
import moe.heroman.eventtest.auth.NativeAuth;
import moe.heroman.eventtest.auth.RecognitionToken;
import app.util.ColorUtil;

public final class RecognitionConfigManager {
    private static final String PREFS_NAME = "recognition_config_prefs";
    /**
     * Written under key 2 into every node object produced by serializeNodes.
     */
    private static final String PUBG_RECOGNITION_CONFIG_TYPE = "pubg_recognition";
    /**
     * Created lazily by getInstance on first use.
     */
    public static RecognitionConfigManager instance;
    /**
     * Native handle; getSlotRect returns null while it is null, and releaseToken frees it.
     */
    public RecognitionToken token;
    public OverlayDelegate store;
    /**
     * Current config id: loadConfig skips work when asked for this same id, and a null value
     * disables persistActive, the background step of setActiveConfig and runRecognition.
     */
    public String configId = null;
    /**
     * Searched linearly by findConfig and hasName, and the first match wins.
     */
    public final ArrayList<CloudConfig> configs = new ArrayList<>();
    public String selectedId = null;
    public long lastUpdated = 0L;
    public final SharedPreferences prefs = App.appContext.getSharedPreferences(PREFS_NAME, 0);
    /**
     * One worker thread, so background tasks run one at a time in the order they were submitted.
     */
    public final ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * Every listener callback is posted here, so it runs on the UI thread, never the executor
     * thread.
     */
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    public UpdateListener authListener;

    public RecognitionConfigManager() {
        if (authListener != null) {
            return;
        }
        // Registers with the license session service so session changes reach this manager through
        // UpdateListener code 0.
        authListener = new UpdateListener(0, this);
        LicenseSessionService.getInstance().addListener(authListener);
    }

    public static RecognitionConfigManager getInstance() {
        if (instance == null) {
            instance = new RecognitionConfigManager();
        }
        return instance;
    }

    /**
     * Returns null for a null guid or no match; entries are compared by guid.equals, so each
     * entry's guid must be non-null.
     */
    public final CloudConfig findConfig(String guid) {
        if (guid == null)
            return null;
        ArrayList<CloudConfig> list = this.configs;
        for (CloudConfig config : list) {
            if (config.guid.equals(guid)) {
                return config;
            }
        }
        return null;
    }

    /**
     * Produces an array of objects with keys 2 (type tag), 78 (slot name) and 3, 4, 7, 8 (x, y,
     * width, height), the keys parseNode reads back; coordinates are rounded with Math.round, so
     * 10.5 becomes 11.
     */
    public static byte[] serializeNodes(ArrayList<EditorNode> nodes) {
        BinaryWriter writer = new BinaryWriter(7);
        writer.beginArray();
        for (EditorNode node : nodes) {
            writer.beginObject();
            writer.writeString(2, PUBG_RECOGNITION_CONFIG_TYPE);
            writer.writeString(78, node.type.name());
            writer.writeInt(3, Math.round(node.x));
            writer.writeInt(4, Math.round(node.y));
            writer.writeInt(7, Math.round(node.width));
            writer.writeInt(8, Math.round(node.height));
            writer.end();
        }
        writer.end();
        return writer.stream.toByteArray();
    }

    public final Rect getSlotRect(AttachmentSlot slot) {
        if (this.token == null)
            return null;
        // The native call returns x, y, width and height; the Rect needs right and bottom, so
        // width and height are added, e.g. [10, 20, 30, 40] gives Rect(10, 20, 40, 60).
        int[] rect = NativeAuth.getRecognitionNodeRect(this.token, slot.name());
        if (rect == null || rect.length < 4)
            return null;
        int x = rect[0];
        int y = rect[1];
        return new Rect(x, y, rect[2] + x, rect[3] + y);
    }

    public static EditorNode createNode(AttachmentSlot slot, float x, float y, float size) {
        EditorNode node;
        // Slot type 0 makes a circle; any other type makes a square RectNode with size as both
        // width and height.
        if (slot.type == 0) {
            node = new CircleNode(slot, x, y, size);
        } else {
            node = new RectNode(slot, x, y, size, size);
        }
        String label = App.appContext.getString(slot.labelResId);
        // Slots that exist in pairs get "1" or "2" appended to their shared label resource so the
        // two nodes can be told apart; the rest keep the plain label.
        switch (slot) {
            case STOCK_1:
            case GRIP_1:
            case MUZZLE_1:
            case WEAPON_1:
                label = ColorUtil.concat(label, "1");
                node.label = label;
                return node;
            case STOCK_2:
            case GRIP_2:
            case MUZZLE_2:
            case WEAPON_2:
                label = ColorUtil.concat(label, "2");
                node.label = label;
                return node;
            default:
                node.label = label;
                return node;
        }
    }

    /**
     * A non-empty native error message takes priority; a null or empty one falls back to the
     * caller's text.
     */
    public static String resolveOverride(String fallback) {
        String override = NativeAuth.getLastErrorMessage();
        if (override != null && !override.isEmpty()) {
            return override;
        }
        return fallback;
    }

    public static EditorNode parseNode(JsonValue json) {
        try {
            // A missing key 78 means there is no slot name, so the node is skipped with null
            // rather than an exception.
            String typeName = json.getString(78, null);
            if (typeName == null) {
                return null;
            }
            float x = (float) json.getDouble(3);
            float y = (float) json.getDouble(4);
            float width = (float) json.getDouble(7);
            float height = (float) json.getDouble(8);
            // valueOf throws on an unknown name; the catch below turns that, like any other read
            // failure, into a log entry and null.
            AttachmentSlot slot = AttachmentSlot.valueOf(typeName);
            EditorNode node;
            if (slot.type == 0) {
                // Stored as a bounding box; circles are positioned by their centre
                float radius = width / 2.0F;
                // Example: x 100, y 50, width 40, height 40 gives radius 20 and centre (120, 70).
                node = new CircleNode(slot, x + radius, height / 2.0F + y, radius);
            } else {
                node = new RectNode(slot, x, y, width, height);
            }
            String label = App.appContext.getString(slot.labelResId);
            switch (slot) {
                case STOCK_1:
                case GRIP_1:
                case MUZZLE_1:
                case WEAPON_1:
                    // Same numbering rule as createNode, here with plain string concatenation.
                    label = label + "1";
                    break;
                case STOCK_2:
                case GRIP_2:
                case MUZZLE_2:
                case WEAPON_2:
                    label = label + "2";
                    break;
                default:
                    break;
            }
            node.label = label;
            return node;
        } catch (Exception e) {
            Log.e("RecoilRecognitionConfigManager", "Failed to parse node from JSON", e);
            return null;
        }
    }

    public static CloudConfig fromSummary(NativeAuth.ConfigSummary summary) {
        long modifiedAt = summary.modifiedAt;
        // A missing or non-positive modification time is replaced by the current time, so every
        // config gets a positive createdAt.
        long createdAt = modifiedAt <= 0L ? System.currentTimeMillis() : modifiedAt;
        CloudConfig config = new CloudConfig(summary.guid, summary.name, summary.isOfficial, createdAt);
        // The summary's version becomes the sort order used when duplicating.
        config.sortOrder = summary.version;
        return config;
    }

    /**
     * An unknown id reports code 2 to the listener on the UI thread and saves nothing.
     */
    public final void duplicateConfig(String configId, List<EditorNode> nodes, MessageListener listener) {
        CloudConfig config = findConfig(configId);
        if (config == null) {
            mainHandler.post(new CallbackRunnable(listener, 2));
            return;
        }
        String authConfigId = this.configId;
        String name = config.name;
        boolean official = config.official;
        long createdAt = config.createdAt;
        // At least 2, one above the source: sortOrder 0 or 1 gives 2, sortOrder 3 gives 4.
        int newSortOrder = Math.max(1, config.sortOrder) + 1;
        // The copy is what the background task sees, so later changes to the caller's list do not
        // alter the save.
        ArrayList<EditorNode> copyNodes = new ArrayList<>(nodes);
        executor.execute(new SaveTask(this, copyNodes, configId, name, authConfigId, official, createdAt, newSortOrder, listener, 0));
    }

    public final void loadConfig(String configId, RecoilCallback listener) {
        // A null or empty id is answered on the UI thread by MainThreadTask mode 4, without
        // touching the executor.
        if (configId == null || configId.isEmpty()) {
            mainHandler.post(new MainThreadTask(this, 4, listener));
            return;
        }
        // Asking for the id already held only confirms with code 0, and with no listener nothing
        // happens at all.
        if (configId.equals(this.configId)) {
            if (listener != null) {
                mainHandler.post(new CallbackRunnable(listener, 0));
                return;
            }
            return;
        }
        executor.execute(new BackgroundTask(this, configId, listener, 4));
    }

    public final void setActiveConfig(String guid, MessageListener listener) {
        // Clearing the selection also frees the native token and removes the persisted entry
        // before confirming with code 0.
        if (guid == null) {
            this.selectedId = null;
            releaseToken();
            persistActive();
            if (listener != null) {
                mainHandler.post(new CallbackRunnable(listener, 0));
                return;
            }
            return;
        }
        this.selectedId = guid;
        persistActive();
        // The background step needs a current config id; without one the listener is told with
        // code 1 instead.
        if (this.configId != null) {
            executor.execute(new ConfigTask((Object) this, this.configId, (Serializable) guid, (Object) listener, 1));
        } else if (listener != null) {
            mainHandler.post(new CallbackRunnable(listener, 1));
        }
    }

    /**
     * Setting the field to null after releasing makes repeated calls no-ops, so the native release
     * happens once per token.
     */
    public final void releaseToken() {
        if (this.token != null) {
            NativeAuth.releaseRecognitionToken(this.token);
            this.token = null;
        }
    }

    public final void persistActive() {
        if (this.configId == null)
            return;
        // One entry per config id, e.g. config "abc" uses key "active_recognition_config_abc";
        // apply() writes asynchronously.
        String key = "active_recognition_config_" + this.configId;
        if (this.selectedId != null) {
            this.prefs.edit().putString(key, this.selectedId).apply();
        } else {
            this.prefs.edit().remove(key).apply();
        }
    }

    public final boolean hasName(String name) {
        for (CloudConfig config : this.configs) {
            if (config.name.equals(name)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Tries "base 1", "base 2" and so on and returns the first name no config uses; with "Cfg 1"
     * taken it returns "Cfg 2".
     */
    public final String uniqueName(String baseName) {
        String candidate = ColorUtil.concat(baseName, " 1");
        int counter = 1;
        while (hasName(candidate)) {
            counter++;
            candidate = baseName + " " + counter;
        }
        return candidate;
    }

    public final void runRecognition(String token, ResultListener listener) {
        // Without a current config id the listener gets TaskRunnable code 0 on the UI thread and
        // no nodes are built.
        if (this.configId == null) {
            mainHandler.post(new TaskRunnable(0, listener));
            return;
        }
        String requestId = UUID.randomUUID().toString();
        long timestamp = System.currentTimeMillis();
        String targetConfigId = this.configId;
        ArrayList<EditorNode> nodes = new ArrayList<>();
        // Default layout: positions relative to the screen centre, scaled by screen height
        Size displaySize = DispatchHolder.getWindowHolder().getDisplaySize();
        float width = displaySize.getWidth();
        float height = displaySize.getHeight();
        float centerX = width / 2.0f;
        float centerY = height / 2.0f;
        float spacing = 0.13f * height;
        float scopeX = centerX + spacing;
        float scopeY = centerY - (0.078f * height);
        float buttonSize = 0.042f * height;
        nodes.add(createNode(AttachmentSlot.SCOPE, scopeX, scopeY, buttonSize));
        nodes.add(createNode(AttachmentSlot.SCOPE_TOGGLE, scopeX, centerY - (0.026f * height), buttonSize));
        float crouchY = centerY + (0.182f * height);
        nodes.add(createNode(AttachmentSlot.CROUCH, centerX - spacing, crouchY, buttonSize));
        nodes.add(createNode(AttachmentSlot.PRONE, centerX, crouchY, buttonSize));
        float leftSideX = centerX - (0.182f * height);
        float weaponSize = 0.063f * height;
        nodes.add(createNode(AttachmentSlot.STOCK_1, leftSideX, scopeY, weaponSize));
        nodes.add(createNode(AttachmentSlot.STOCK_2, leftSideX, centerY + (0.016f * height), weaponSize));
        float gripX = centerX - (0.078f * height);
        nodes.add(createNode(AttachmentSlot.GRIP_1, gripX, scopeY, weaponSize));
        nodes.add(createNode(AttachmentSlot.GRIP_2, gripX, centerY + (0.016f * height), weaponSize));
        float muzzleX = centerX + (0.026f * height);
        nodes.add(createNode(AttachmentSlot.MUZZLE_1, muzzleX, scopeY, weaponSize));
        nodes.add(createNode(AttachmentSlot.MUZZLE_2, muzzleX, centerY + (0.016f * height), weaponSize));
        float bagY = centerY + (0.104f * height);
        float bagSize = 0.125f * height;
        nodes.add(createNode(AttachmentSlot.WEAPON_1, centerX - (0.146f * height), bagY, bagSize));
        nodes.add(createNode(AttachmentSlot.WEAPON_2, centerX + (0.021f * height), bagY, bagSize));
        float rightSideX = centerX - (0.26f * height);
        float accessorySize = 0.052f * height;
        nodes.add(createNode(AttachmentSlot.SIGHT_1, rightSideX, scopeY, accessorySize));
        // The two sights and low magnification share one column and stack downward one
        // accessorySize apart.
        nodes.add(createNode(AttachmentSlot.SIGHT_2, rightSideX, scopeY + accessorySize, accessorySize));
        nodes.add(createNode(AttachmentSlot.LOW_MAGNIFICATION, rightSideX, scopeY + (accessorySize * 2.0f), accessorySize));
        // The id, timestamp and config id were captured on the calling thread, so the queued save
        // uses the values from the moment of the call.
        executor.execute(new SaveFileTask(this, nodes, requestId, token, targetConfigId, timestamp, listener, 0));
    }
}
