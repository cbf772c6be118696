/*
 * Runnable that does one of three jobs chosen by kind, casting target, payload and callback to the
 * types that job expects. Kind 0 sets a SensitivityProfile's name from the payload and calls
 * onDone. Kind 1 replaces RCConfigManager.configs with entries built from native config summaries,
 * then calls onDone. Any other kind fetches the summaries for a user id through NativeAuth and
 * posts either an error message or a follow-up task to the manager's main-thread handler.
 * RCConfigManager.loadConfig queues the fetch with kind 2 on its executor.
 */
package app.config;

import android.os.Handler;

import app.ui2.BackgroundTask;
import app.ui2.DispatchHolder;
import app.ui2.ResultViewCallback;
import app.ui2.SensitivityProfile;

import java.io.Serializable;
import java.util.ArrayList;

import moe.heroman.eventtest.auth.NativeAuth;

public final class ConfigTask implements Runnable {
    public final Serializable payload;
    public final int kind;
    public final Object target;
    public final LoadCallback callback;

    /**
     * The casts in run are unchecked, so each kind must get the matching target, payload and
     * callback types or run throws ClassCastException.
     */
    public ConfigTask(Object target, Serializable payload, LoadCallback callback, int kind) {
        this.kind = kind;

        this.target = target;
        this.payload = payload;
        this.callback = callback;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0: {
                ResultViewCallback callback = (ResultViewCallback) this.callback;
                String name = (String) payload;
                SensitivityProfile profile = (SensitivityProfile) target;
                profile.name = name;
                System.currentTimeMillis();
                callback.onDone();
                break;
            }
            case 1: {
                RCConfigManager manager = (RCConfigManager) target;
                NativeAuth.ConfigSummary[] summaries = (NativeAuth.ConfigSummary[]) payload;
                DispatchHolder holderPayload = (DispatchHolder) callback;
                ArrayList configs = manager.configs;
                // Clearing first leaves the list holding exactly one entry per summary, in array
                // order; an empty array leaves it empty.
                configs.clear();
                for (NativeAuth.ConfigSummary summary : summaries) {
                    configs.add(RCConfigManager.toConfigEntry(summary));
                }
                holderPayload.onDone();
                break;
            }
            // Kind 2 from loadConfig lands here on the executor thread, so both outcomes are
            // handed to the main thread through handler.post.
            default: {
                RCConfigManager manager = (RCConfigManager) target;
                String userId = (String) payload;
                Handler handler = manager.mainHandler;
                NativeAuth.ConfigSummary[] summaries = NativeAuth.listConfigs(NativeAuth.PATTERN, userId);
                // listConfigs returning null marks failure and skips ownPatterns; a null from
                // ownPatterns leads to the same error branch below.
                if (summaries != null) {
                    summaries = BackgroundTask.ownPatterns(userId, summaries, true);
                }
                LoadCallback callback = this.callback;
                if (summaries == null) {
                    final String message = RCConfigManager.resolveError("Failed to load configs");
                    handler.post(new StringCallbackTask(callback, message, 0));
                } else {
                    handler.post(new app.ui2.ConfigTask(manager, userId, summaries, callback, 14));
                }
                break;
            }
        }
    }
}
