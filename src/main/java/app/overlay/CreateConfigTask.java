package app.overlay;

import android.os.Handler;

import app.ui2.ResultDispatcher;
import app.ui2.MainThreadTask;
import moe.heroman.eventtest.auth.NativeAuth;

/**
 * Every outcome is posted to manager.mainHandler, so the callback runs on that handler's thread
 * whichever thread runs this task.
 */
public final class CreateConfigTask implements Runnable {
    public final MappingConfigManager manager;
    public final String bundleId;
    public final String configName;
    public final String token;
    public final long time;
    public final int primary;
    public final int secondary;
    public final ProfileCallback callback;

    public CreateConfigTask(int primary, int secondary, long time, ProfileCallback callback, MappingConfigManager manager, String bundleId, String configName, String token) {
        this.manager = manager;
        this.bundleId = bundleId;
        this.configName = configName;
        this.token = token;
        this.time = time;
        this.primary = primary;
        this.secondary = secondary;
        this.callback = callback;
    }

    @Override
    public final void run() {
        MappingConfigManager manager = this.manager;
        Handler handler = manager.mainHandler;
        // The same time value is passed for both time arguments, and the serialized content comes
        // from a null argument.
        int result = NativeAuth.commitMapping(
                MappingConfigManager.serialize(null),
                bundleId, configName, token, false, time,
                time, 1, primary, secondary);

        // A non-zero result counts as failure: only the failure message is posted. Zero posts a
        // ResultDispatcher with the same arguments.
        if (result != 0) {
            handler.post(new MainThreadTask(
                    callback,
                    17, MappingConfigManager.resolveBundleName("Save failed")));
            return;
        }

        handler.post(new ResultDispatcher(
                primary, secondary, time,
                callback, manager, bundleId, configName, token));
    }
}
