package app.overlay;

import android.os.Handler;

import java.util.List;

import moe.heroman.eventtest.auth.NativeAuth;

/**
 * UpdateConfigTask — saves a mapping config's actions under a new version, off the main thread;
 * on success app.ui2.UpdateConfigTask (kind 1) records the version and tells the callback.
 */
public final class UpdateConfigTask implements Runnable {
    public final MappingConfigManager manager;
    public final List actions;
    public final String guid;
    public final String name;
    public final String bundleId;
    public final boolean official;
    public final long createdAt;
    public final int version;
    public final int width;
    public final int height;
    public final MessageCallback callback;

    public UpdateConfigTask(MappingConfigManager manager, List actions, String guid, String name, String bundleId,
            boolean official, long createdAt, int version, int width, int height, MessageCallback callback) {
        this.manager = manager;
        this.actions = actions;
        this.guid = guid;
        this.name = name;
        this.bundleId = bundleId;
        this.official = official;
        this.createdAt = createdAt;
        this.version = version;
        this.width = width;
        this.height = height;
        this.callback = callback;
    }

    @Override
    public final void run() {
        Handler handler = manager.mainHandler;
        int result = NativeAuth.commitMapping(MappingConfigManager.serialize(actions), guid, name, bundleId,
                official, createdAt, System.currentTimeMillis(), version, width, height);
        if (result != 0) {
            String message = MappingConfigManager.resolveBundleName("Save failed");
            handler.post(() -> callback.onMessage(message));
            return;
        }
        handler.post(new app.ui2.UpdateConfigTask(manager, bundleId, guid, version, callback, 1));
    }
}
