/*
 * Runs one native config job on the calling thread and hands its outcome to the main thread
 * through the owning manager's mainHandler; kind chooses the job. Kinds 0, 2, 3, 4 and any other
 * value open a stored config by profileName and profilePath, rename it, and post either a failure
 * runnable or a follow-up task carrying the payload, new name and callback. Kind 1 installs an
 * already obtained MappingToken into MappingConfigManager, but only if the manager still points at
 * the same bundle and config. The fields are plain Objects cast inside run(), so whoever builds
 * the task must pair each kind with the matching owner, callback, token and payload types or run()
 * throws ClassCastException.
 */
package app.ui2;

import android.os.Handler;

import java.util.ArrayList;
import java.util.List;

import app.config.ConfigTask;
import app.config.RCConfigManager;
import app.overlay.MappingConfigManager;
import app.overlay.ResultPanelCallback;
import app.overlay.SavedProfile;
import app.overlay3.Bundle2;
import app.overlay3.BundleItem;
import app.overlay3.GeneralPatternConfigManager;
import app.overlay3.GeneralRecognitionConfigManager;
import app.overlay3.OverlayCallback;
import app.overlay3.PatternResultPresenter;
import app.overlay3.ReportErrorRunnable;
import app.overlay3.ResultRunnable;

import moe.heroman.eventtest.auth.MappingToken;
import moe.heroman.eventtest.auth.NativeAuth;

public final class ConfigLoadTask implements Runnable {
    /**
     * Branch selector for run(): 1 activates a mapping token, 0/2/3/4 are renames through
     * different managers, and every other value takes the RCConfigManager rename in the default
     * branch.
     */
    public final int kind;
    public final Object owner;
    public final String profileName;
    public final String profilePath;
    /**
     * For the rename kinds this is the new name as a String; for kind 1 it is the MappingToken to
     * install.
     */
    public final Object token;
    public final Object callback;
    /**
     * The value handed on after success: a CloudConfig, SavedProfile, Bundle2, BundleItem or
     * SensitivityProfile for renames, or the List of mappings for kind 1.
     */
    public final Object payload;

    /**
     * General constructor for the rename kinds; token is typed String here, so kind 1, which casts
     * token to MappingToken, is built with the second constructor instead.
     */
    public ConfigLoadTask(
        Object owner,
        String profileName,
        String profilePath,
        Object callback,
        String token,
        Object payload,
        int n
    ) {
        kind = n;
        this.owner = owner;
        this.profileName = profileName;
        this.profilePath = profilePath;
        this.callback = callback;
        this.token = token;
        this.payload = payload;
    }

    /**
     * Fixes kind to 1 and takes the token, registry and mapping list that the activation branch
     * casts back.
     */
    public ConfigLoadTask(
        MappingConfigManager owner,
        String profileName,
        String profilePath,
        MappingToken mappingToken,
        ConfigStepCallback callback,
        ArrayList payload
    ) {
        kind = 1;
        this.owner = owner;
        this.profileName = profileName;
        this.profilePath = profilePath;
        token = mappingToken;
        this.callback = callback;
        this.payload = payload;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0: {
                RecognitionConfigManager manager = (RecognitionConfigManager) owner;
                DialogCallback resultCallback = (DialogCallback) callback;
                String newName = (String) token;
                CloudConfig profile = (CloudConfig) payload;
                Handler mainHandler = manager.mainHandler;
                // A handle of 0 means the native open failed; any other value is an open config
                // that renameConfig works on and that must be released on failure.
                long handle = NativeAuth.getRecognition(profileName, profilePath);
                if (handle == 0L) {
                    String message = RecognitionConfigManager.resolveOverride("Failed to load config");
                    // Load failures are posted with 0 and rename failures with 1, so the receiver
                    // gets the step that failed along with the resolved message.
                    mainHandler.post(new FailureRunnable(resultCallback, message, 0));
                } else {
                    // Declared outside the try so the result is still readable after the block
                    // that may release the handle.
                    int result;
                    // The native handle is released here only when the rename fails
                    try {
                        // The current time goes along with the new name. On a nonzero result or a
                        // throw, releaseConfig receives the handle, and the throwable is rethrown so the task
                        // still fails.
                        result = NativeAuth.renameConfig(handle, newName, System.currentTimeMillis());
                        if (result != 0) {
                            NativeAuth.releaseConfig(handle);
                        }
                    } catch (Throwable throwable) {
                        NativeAuth.releaseConfig(handle);
                        throw throwable;
                    }
                    // Checked a second time, after the try, so the handle release and the posted
                    // report stay separate steps; for example a result of 3 releases the handle,
                    // then posts "Rename failed" with 1.
                    if (result != 0) {
                        String message = RecognitionConfigManager.resolveOverride("Rename failed");
                        mainHandler.post(new FailureRunnable(resultCallback, message, 1));
                    } else {
                        // On result 0 the handle is not released in this method, and the profile,
                        // new name and callback move on to BackgroundTask kind 1 on the main
                        // thread.
                        mainHandler.post(new BackgroundTask(profile, newName, resultCallback, 1));
                    }
                }
                return;
            }
            case 1: {
                MappingConfigManager manager = (MappingConfigManager) owner;
                MappingToken mappingToken = (MappingToken) token;
                ConfigStepCallback registry = (ConfigStepCallback) callback;
                List actions = (List) payload;
                // Both must match: profileName against bundleId and profilePath against
                // activeConfigId, so a manager that switched to another bundle or config between
                // the request and this run refuses the token.
                if (profileName.equals(manager.bundleId) && profilePath.equals(manager.activeConfigId)) {
                    // releaseToken runs before the assignments below, so it acts on whatever token
                    // was active before this one.
                    manager.releaseToken();
                    manager.activeToken = mappingToken;
                    manager.activeMappings = actions;
                    // The registry is told only after the token and mapping list are both stored,
                    // so its handler sees the new state.
                    registry.onDone();
                } else {
                    // A token that arrives after the context changed is released instead of being
                    // stored, and the registry gets an error message.
                    NativeAuth.releaseMappingToken(mappingToken);
                    registry.onMessage("context shifted during activate");
                }
                return;
            }
            case 2: {
                MappingConfigManager manager = (MappingConfigManager) owner;
                ResultPanelCallback resultCallback = (ResultPanelCallback) callback;
                String newName = (String) token;
                SavedProfile profile = (SavedProfile) payload;
                Handler mainHandler = manager.mainHandler;
                // Same load, rename and release steps as kind 0, opening through getMapping and reporting
                // to a ResultPanelCallback.
                long handle = NativeAuth.getMapping(profileName, profilePath);
                if (handle == 0L) {
                    String message = MappingConfigManager.resolveBundleName("Failed to load config");
                    // Load failure reported with 0 through the ui2 CallbackTask; rename failure
                    // below uses 1.
                    mainHandler.post(new CallbackTask(resultCallback, message, 0));
                } else {
                    int result;
                    try {
                        result = NativeAuth.renameConfig(handle, newName, System.currentTimeMillis());
                        if (result != 0) {
                            NativeAuth.releaseConfig(handle);
                        }
                    } catch (Throwable throwable) {
                        NativeAuth.releaseConfig(handle);
                        throw throwable;
                    }
                    if (result != 0) {
                        String message = MappingConfigManager.resolveBundleName("Rename failed");
                        mainHandler.post(new CallbackTask(resultCallback, message, 1));
                    } else {
                        // Success continues as BackgroundTask kind 8 with the SavedProfile, the
                        // new name and the ResultPanelCallback.
                        mainHandler.post(new BackgroundTask(profile, newName, resultCallback, 8));
                    }
                }
                return;
            }
            case 3: {
                GeneralPatternConfigManager manager = (GeneralPatternConfigManager) owner;
                PatternResultPresenter presenter = (PatternResultPresenter) callback;
                String newName = (String) token;
                Bundle2 bundle = (Bundle2) payload;
                Handler mainHandler = manager.mainHandler;
                // Same steps, opening through getPattern and reporting to a PatternResultPresenter.
                long handle = NativeAuth.getPattern(profileName, profilePath);
                if (handle == 0L) {
                    String message = GeneralPatternConfigManager.resolveName("Failed to load config");
                    // Load failure reported with 0; rename failure below uses 1.
                    mainHandler.post(new ReportErrorRunnable(presenter, message, 0));
                } else {
                    int result;
                    try {
                        result = NativeAuth.renameConfig(handle, newName, System.currentTimeMillis());
                        if (result != 0) {
                            NativeAuth.releaseConfig(handle);
                        }
                    } catch (Throwable throwable) {
                        NativeAuth.releaseConfig(handle);
                        throw throwable;
                    }
                    if (result != 0) {
                        String message = GeneralPatternConfigManager.resolveName("Rename failed");
                        mainHandler.post(new ReportErrorRunnable(presenter, message, 1));
                    } else {
                        // Success continues as BackgroundTask kind 19 with the Bundle2, the new
                        // name and the presenter.
                        mainHandler.post(new BackgroundTask(bundle, newName, presenter, 19));
                    }
                }
                return;
            }
            case 4: {
                GeneralRecognitionConfigManager manager = (GeneralRecognitionConfigManager) owner;
                OverlayCallback overlayCallback = (OverlayCallback) callback;
                String newName = (String) token;
                BundleItem item = (BundleItem) payload;
                Handler mainHandler = manager.mainHandler;
                // Same load, rename and release steps as kind 0, also opened through
                // getRecognition, but reporting to an OverlayCallback via ResultRunnable and
                // finishing with BackgroundTask kind 23.
                long handle = NativeAuth.getRecognition(profileName, profilePath);
                if (handle == 0L) {
                    String message = GeneralRecognitionConfigManager.resolveId("Failed to load config");
                    mainHandler.post(new ResultRunnable(overlayCallback, message, 0));
                } else {
                    int result;
                    try {
                        result = NativeAuth.renameConfig(handle, newName, System.currentTimeMillis());
                        if (result != 0) {
                            NativeAuth.releaseConfig(handle);
                        }
                    } catch (Throwable throwable) {
                        NativeAuth.releaseConfig(handle);
                        throw throwable;
                    }
                    if (result != 0) {
                        String message = GeneralRecognitionConfigManager.resolveId("Rename failed");
                        mainHandler.post(new ResultRunnable(overlayCallback, message, 1));
                    } else {
                        mainHandler.post(new BackgroundTask(item, newName, overlayCallback, 23));
                    }
                }
                return;
            }
            default: {
                RCConfigManager manager = (RCConfigManager) owner;
                ResultViewCallback renameCallback = (ResultViewCallback) callback;
                String newName = (String) token;
                SensitivityProfile entry = (SensitivityProfile) payload;
                Handler mainHandler = manager.mainHandler;
                // Any other kind is an RCConfigManager rename, opening through getPattern and finishing
                // with ConfigTask kind 0.
                long handle = NativeAuth.getPattern(profileName, profilePath);
                if (handle == 0L) {
                    String message = RCConfigManager.resolveError("Failed to load config");
                    // The fully qualified app.config.CallbackTask keeps it apart from the
                    // CallbackTask of this package used in kind 2.
                    mainHandler.post(new app.config.CallbackTask(renameCallback, message, 0));
                } else {
                    int result;
                    try {
                        result = NativeAuth.renameConfig(handle, newName, System.currentTimeMillis());
                        if (result != 0) {
                            NativeAuth.releaseConfig(handle);
                        }
                    } catch (Throwable throwable) {
                        NativeAuth.releaseConfig(handle);
                        throw throwable;
                    }
                    if (result != 0) {
                        String message = RCConfigManager.resolveError("Rename failed");
                        mainHandler.post(new app.config.CallbackTask(renameCallback, message, 1));
                    } else {
                        // Success hands the SensitivityProfile, the new name and the callback to
                        // ConfigTask kind 0 on the main thread.
                        mainHandler.post(new ConfigTask(entry, newName, renameCallback, 0));
                    }
                }
                return;
            }
        }
    }
}
