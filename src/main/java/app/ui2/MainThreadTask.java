/*
 * Performs one short main-thread job chosen by kind, casting target and argument to whatever that
 * kind expects. Several kinds focus an EditText and raise the soft keyboard, many forward a String
 * to a callback's onMessage, and others reset a config manager, copy a loaded list into a view or
 * fragment and refresh it, or drive overlay toast fade-out and removal. Kind 9 finishes a share
 * import by closing the panel's popup, announcing the config name and starting a reload through
 * the matching manager, either on its executor or, without a current id, by posting to its
 * mainHandler. Kind 12 and kind 28 share FloatingService.label under service.lock, kind 28 writing
 * the launched package and kind 12 checking it against a set of ids to start or stop the service's
 * pending work. Kind 20 compares versions and picks between a notice dialog and an update dialog.
 */
package app.ui2;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Environment;
import android.os.PowerManager;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.google.android.material.datepicker.MaterialDatePicker;
import com.google.android.material.textfield.TextInputLayout;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;

import moe.heroman.eventtest.R;
import okhttp3.OkHttpClient;

import app.action.BaseAction;
import app.activation.ActivationDispatcher;
import app.activation.ActivationManager;
import app.anim.ToastAnimListener;
import app.bridge.EventDispatcher;
import app.bridge.ViewManagerDelegate;
import app.config.RCConfigManager;
import app.net.ShareCallback;
import app.ui2.ConfigPanelView;
import app.overlay.FloatingPanel;
import app.overlay.MappingConfigManager;
import app.overlay.MessageCallback;
import app.overlay.NodeView;
import app.overlay.ProfileCallback;
import app.overlay.ResultPanelCallback;
import app.overlay2.OverlayController;
import app.overlay2.OverlayErrorHandler;
import app.overlay2.OverlayRunnable;
import app.overlay2.OverlayType;
import app.overlay2.OverlayWindowManager;
import app.overlay3.BundlePickerView;
import app.overlay3.DispatchRunnable;
import app.overlay3.FloatingPanelView;
import app.overlay3.GeneralPatternConfigManager;
import app.overlay3.GeneralRecognitionConfigManager;
import app.recoil2.RecoilCallback;
import app.settings2.MacroEditView;
import app.settings2.SettingsPanelView;
import app.settings3.ActivationFragment;
import app.settings3.GameSelectFragment;
import app.settings3.GameSelectionFragment;
import app.task.TaskHolder;
import app.updater.UpdateChecker;
import app.updater.UpdateDialogDismissListener;
import app.updater.UpdateInfo;
import dialog.RoundedAlertDialog;

import moe.heroman.eventtest.auth.LicenseSessionService;
import moe.heroman.eventtest.auth.NativeAuth;
import moe.heroman.eventtest.floatingservice.FloatingService;

public final class MainThreadTask implements Runnable {
    public final int kind;
    public final Object target;
    public final Object argument;

    /**
     * General constructor; the caller must pass a target and argument whose types match what run()
     * casts them to for kind n.
     */
    public MainThreadTask(Object object, int n, Object object2) {
        this.kind = n;
        this.target = object;
        this.argument = object2;
    }

    /**
     * The int parameter is not stored; kind is set to 9, the share-import branch, which reads
     * configName from the result.
     */
    public MainThreadTask(ViewManagerDelegate delegate, int n, NativeAuth.ShareImportResult result) {
        this.kind = 9;
        this.target = delegate;
        this.argument = result;
    }

    // Each kind pairs the target with the argument it was posted with.
    @Override
    public final void run() {
        // Loop index used only by kind 15 when cloning nodes.
        int i = 0;
        switch (this.kind) {
            case 0: {
                View panel = (View) this.target;
                View editText = (EditText) this.argument;
                // Focus is requested first so the keyboard shown next attaches to this field.
                editText.requestFocus();
                // "input_method" is the Context.INPUT_METHOD_SERVICE name; the result is
                // null-checked before use.
                InputMethodManager inputMethodManager = (InputMethodManager) panel.getContext()
                        .getSystemService("input_method");
                if (inputMethodManager != null) {
                    // Flag 1 is InputMethodManager.SHOW_IMPLICIT.
                    inputMethodManager.showSoftInput(editText, 1);
                }
                return;
            }
            case 1: {
                View panel = (ConfigDialog) this.target;
                View editText = (EditText) this.argument;
                editText.requestFocus();
                InputMethodManager inputMethodManager = (InputMethodManager) panel.getContext()
                        .getSystemService("input_method");
                if (inputMethodManager != null) {
                    inputMethodManager.showSoftInput(editText, 1);
                }
                return;
            }
            case 2: {
                ((SheetCallback) this.target).onMessage((String) this.argument);
                return;
            }
            case 3: {
                ((DispatchHolder) this.target).onMessage((String) this.argument);
                return;
            }
            case 4: {
                RecognitionConfigManager manager = (RecognitionConfigManager) this.target;
                RecoilCallback callback = (RecoilCallback) this.argument;
                // Clears the manager's config id, cached configs and selection, then releases its
                // token, leaving it with no loaded config.
                manager.configId = null;
                manager.configs.clear();
                manager.selectedId = null;
                manager.releaseToken();
                // The callback is optional here, unlike kind 13, which calls onDone without a null
                // check.
                if (callback != null) {
                    callback.onDone();
                }
                return;
            }
            case 5: {
                DispatchHolder holder = (DispatchHolder) this.target;
                ArrayList nodes = (ArrayList) this.argument;
                // An empty result leaves the editor's current nodes in place instead of blanking
                // it.
                if (!nodes.isEmpty()) {
                    ((NodeEditorView) holder.target).setNodes(nodes);
                }
                return;
            }
            case 6: {
                ((ResultListener) this.target).onMessage((String) this.argument);
                return;
            }
            case 7: {
                // Target is the step that schedules the next queued job and argument is the job
                // itself.
                Runnable scheduleNext = (Runnable) this.target;
                Runnable task = (Runnable) this.argument;
                // The finally block schedules the next task even when this one throws, and the
                // exception still propagates afterwards.
                try {
                    task.run();
                } finally {
                    scheduleNext.run();
                }
                return;
            }
            case 8: {
                TextInputLayout textInputLayout = (TextInputLayout) this.target;
                String dateString = (String) this.argument;
                // The device's default date style, used for the example date appended to the
                // error.
                DateFormat dateFormat = DateFormat.getDateInstance();
                Context context = textInputLayout.getContext();
                String title = context.getString(R.string.mtrl_picker_invalid_format);
                String string2 = context.getString(R.string.mtrl_picker_invalid_format_use);
                // Spaces become non-breaking spaces (U+00A0) so the echoed input is not wrapped
                // mid-value; "1 2 3" is shown as one unbroken token.
                String string3 = String.format(string2, dateString.replace(' ', '\u00a0'));
                String string4 = context.getString(R.string.mtrl_picker_invalid_format_example);
                // The example is today's date in the default date format.
                String example = dateFormat
                        .format(new Date(MaterialDatePicker.todayInUtcMilliseconds()))
                        .replace(' ', '\u00a0');
                // Error text is three lines: the invalid-format title, the echoed input, and the
                // example built from today's date.
                textInputLayout.setError(title + "\n" + string3 + "\n" + String.format(string4, example));
                return;
            }
            case 9: {
                ViewManagerDelegate delegate = (ViewManagerDelegate) this.target;
                String configName = ((NativeAuth.ShareImportResult) this.argument).configName;
                // delegate.kind tells which panel started the import: 1 ConfigPanelView, 2
                // ConfigDialog, 10 FloatingPanel, 16 FloatingPanelView, and any other value
                // BundlePickerView.
                switch (delegate.kind) {
                    case 1: {
                        ConfigPanelView panel = (ConfigPanelView) delegate.second;
                        panel.removePopup(panel.popupLayer);
                        ConfigPanelView.showToast(String.format(((Context) delegate.first).getString(R.string.imported_format), configName));
                        RCConfigManager manager = RCConfigManager.getInstance();
                        DispatchHolder holder = new DispatchHolder(0, delegate);
                        String userId = manager.userId;
                        // With no user id there is nothing to load on the executor, so a
                        // DispatchRunnable is posted to the main thread with the holder instead.
                        if (userId == null) {
                            manager.mainHandler.post(new DispatchRunnable(12, holder));
                            break;
                        }
                        // Otherwise the list for this user is reloaded off the main thread by
                        // BackgroundTask kind 29, which gets the holder wrapping the delegate.
                        manager.executor.execute(new BackgroundTask(manager, userId, holder, 29));
                        break;
                    }
                    case 2: {
                        ConfigDialog panel = (ConfigDialog) delegate.second;
                        panel.removePopup(panel.popupOverlay);
                        ConfigDialog.showFloatingMessage(String.format(((Context) delegate.first).getString(R.string.imported_format), configName));
                        RecognitionConfigManager manager = RecognitionConfigManager.getInstance();
                        DispatchHolder holder = new DispatchHolder(1, delegate);
                        String configId = manager.configId;
                        // Same split as kind 1: null id posts TaskRunnable 1, otherwise
                        // BackgroundTask kind 0 runs on the executor.
                        if (configId == null) {
                            manager.mainHandler.post(new TaskRunnable(1, holder));
                            break;
                        }
                        manager.executor.execute(new BackgroundTask(manager, configId, holder, 0));
                        break;
                    }
                    case 10: {
                        FloatingPanel panel = (FloatingPanel) delegate.second;
                        panel.removeOverlay(panel.popupLayer);
                        FloatingPanel.showMessage(String.format(((Context) delegate.first).getString(R.string.imported_format), configName));
                        MappingConfigManager manager = MappingConfigManager.getInstance();
                        DispatchHolder holder = new DispatchHolder(20, delegate);
                        String bundleId = manager.bundleId;
                        // Null bundle id posts TaskRunnable 16; otherwise BackgroundTask kind 9
                        // reloads on the executor.
                        if (bundleId == null) {
                            manager.mainHandler.post(new TaskRunnable(16, holder));
                            break;
                        }
                        manager.executor.execute(new BackgroundTask(manager, bundleId, holder, 9));
                        break;
                    }
                    case 16: {
                        FloatingPanelView panel = (FloatingPanelView) delegate.second;
                        panel.dismissPopup(panel.popupOverlay);
                        String message = String.format(((Context) delegate.first).getString(R.string.imported_format), configName);
                        FloatingService service = FloatingService.instance;
                        // Without a running FloatingService the imported message is dropped, but
                        // the reload below still starts.
                        if (service != null) {
                            service.dispatchToController(message);
                        }
                        GeneralPatternConfigManager manager = GeneralPatternConfigManager.getInstance();
                        TaskHolder holder = new TaskHolder(24, delegate);
                        String currentUserId = manager.currentUserId;
                        if (currentUserId == null) {
                            manager.mainHandler.post(new DispatchRunnable(5, holder));
                            break;
                        }
                        manager.executor.execute(new BackgroundTask(manager, currentUserId, holder, 18));
                        break;
                    }
                    default: {
                        // Every delegate kind other than 1, 2, 10 and 16 lands here, so the cast
                        // to BundlePickerView throws for an unexpected panel type.
                        BundlePickerView panel = (BundlePickerView) delegate.second;
                        panel.removeOverlay(panel.overlayLayer);
                        String message = String.format(((Context) delegate.first).getString(R.string.imported_format), configName);
                        FloatingService service = FloatingService.instance;
                        if (service != null) {
                            service.dispatchToController(message);
                        }
                        GeneralRecognitionConfigManager manager = GeneralRecognitionConfigManager.getInstance();
                        TaskHolder holder = new TaskHolder(25, delegate);
                        String userId = manager.userId;
                        if (userId == null) {
                            manager.mainHandler.post(new DispatchRunnable(6, holder));
                            break;
                        }
                        manager.executor.execute(new BackgroundTask(manager, userId, holder, 22));
                        break;
                    }
                }
                return;
            }
            case 10: {
                ShareCallback callback = (ShareCallback) this.target;
                NativeAuth.ShareCreateResult result = (NativeAuth.ShareCreateResult) this.argument;
                // Hands the created share code and config name to the callback on the main thread.
                callback.onResult(result.shareCode, result.configName);
                return;
            }
            case 11: {
                View panel = (View) this.target;
                View editText = (EditText) this.argument;
                editText.requestFocus();
                InputMethodManager inputMethodManager = (InputMethodManager) panel.getContext()
                        .getSystemService("input_method");
                if (inputMethodManager != null) {
                    inputMethodManager.showSoftInput(editText, 1);
                }
                return;
            }
            case 12: {
                FloatingService service = (FloatingService) this.target;
                HashSet ids = (HashSet) this.argument;
                String label;
                // Read under service.lock because kind 28 writes the label under the same lock.
                synchronized (service.lock) {
                    label = service.label;
                }
                // A null or empty label clears running and the heartbeat but leaves the pending
                // task and controller untouched.
                if (label != null && !label.isEmpty()) {
                    // The label is matched exactly against the id set; for label "a.b" and ids
                    // {"a.b"} the service runs, for ids {"c.d"} it stops.
                    if (ids.contains(label)) {
                        service.running = true;
                        LicenseSessionService.getInstance().updateHeartbeat(label);
                        // Removed before any re-post so repeated runs keep at most one pending
                        // copy instead of stacking posts.
                        service.handler.removeCallbacks(service.pendingTask);
                        if (Settings.canDrawOverlays(service)) {
                            // Rescheduled one second out only when overlay permission is held;
                            // without it the task stays cancelled while running is still true.
                            service.handler.postDelayed(service.pendingTask, 1000L);
                        }
                    } else {
                        // A label not in the set cancels the pending task and stops input on the
                        // controller if one exists.
                        service.running = false;
                        LicenseSessionService.getInstance().updateHeartbeat(null);
                        service.handler.removeCallbacks(service.pendingTask);
                        OverlayController controller = service.controller;
                        if (controller != null) {
                            controller.stopInput();
                        }
                    }
                } else {
                    service.running = false;
                    LicenseSessionService.getInstance().updateHeartbeat(null);
                }
                return;
            }
            case 13: {
                MappingConfigManager manager = (MappingConfigManager) this.target;
                MessageCallback callback = (MessageCallback) this.argument;
                // Same reset as kind 4 plus clearing the app-wide active config; callback must not
                // be null here.
                manager.bundleId = null;
                manager.configs.clear();
                manager.activeConfigId = null;
                manager.releaseToken();
                AppState.getInstance().setActiveConfig(null);
                callback.onDone();
                return;
            }
            case 14: {
                ((OverlayErrorHandler) this.target).onMessage((String) this.argument);
                return;
            }
            case 15: {
                ArrayList nodes = (ArrayList) this.target;
                OverlayErrorHandler handler = (OverlayErrorHandler) this.argument;
                nodes.size();
                switch (handler.type) {
                    case 1: {
                        OverlayController controller = handler.controller;
                        // Results from an older load are dropped: with index 3 and resetGeneration
                        // 4 nothing is applied, so a reset made during loading is not overwritten.
                        if (handler.index != controller.resetGeneration) {
                            break;
                        }
                        try {
                            controller.mappingEditor.replaceNodes(nodes);
                            // pendingNodes is rebuilt from clones of the loaded nodes; a null
                            // clone is skipped, so it can end up shorter than nodes.
                            controller.pendingNodes = new ArrayList<>();
                            int size = nodes.size();
                            while (i < size) {
                                Object node = nodes.get(i);
                                i++;
                                BaseAction clone = OverlayController.cloneNode(controller, (BaseAction) node);
                                if (clone != null) {
                                    controller.pendingNodes.add(clone);
                                }
                            }
                            break;
                        } catch (Exception exception) {
                            Log.e("OverlayController", "loadNodes onSuccess failed", exception);
                            break;
                        }
                    }
                    default: {
                        OverlayController controller = handler.controller;
                        if (handler.index != controller.resetGeneration) {
                            break;
                        }
                        NodeView nodeView = controller.mappingOverlay;
                        // The overlay's own list is cleared and refilled in place rather than
                        // replaced, then invalidated so it redraws with the new nodes.
                        ArrayList list = nodeView.nodes;
                        list.clear();
                        list.addAll(nodes);
                        nodeView.invalidate();
                        break;
                    }
                }
                return;
            }
            case 16: {
                ((ConfigStepCallback) this.target).onMessage((String) this.argument);
                return;
            }
            case 17: {
                ((ProfileCallback) this.target).onMessage((String) this.argument);
                return;
            }
            case 18: {
                ((ResultPanelCallback) this.target).onMessage((String) this.argument);
                return;
            }
            case 19: {
                ((DispatchHolder) this.target).onMessage((String) this.argument);
                return;
            }
            case 20: {
                Reference activityRef = (WeakReference) this.target;
                UpdateInfo info = (UpdateInfo) this.argument;
                // A weak reference lets the activity be collected while the check ran; if it is
                // gone nothing is shown.
                Activity activity = (Activity) activityRef.get();
                if (activity != null) {
                    OkHttpClient client = UpdateChecker.httpClient;
                    // No dialog is shown on a finishing or destroyed activity, since its window
                    // can no longer host one.
                    if (!activity.isFinishing() && !activity.isDestroyed()) {
                        // A notice exists when either the title or the message is non-empty.
                        boolean hasNotice = !(info.title.isEmpty() && info.message.isEmpty());
                        boolean updateAvailable = false;
                        String latestVersion = info.latestVersion;
                        if (latestVersion != null && !latestVersion.isEmpty()) {
                            // Compare the installed version with the latest one part by part
                            int[] currentParts = UpdateChecker.parseVersionParts("26.0.3");
                            int[] latestParts = UpdateChecker.parseVersionParts(latestVersion);
                            // Missing parts count as 0 and the first differing part decides: parts
                            // [26,0,3] against [26,1] differ at index 1 where 0 < 1, so an update
                            // is available; against [26,0,3,0] all parts match and none is.
                            int max = Math.max(currentParts.length, latestParts.length);
                            for (int index = 0; index < max; index++) {
                                int currentPart;
                                if (index < currentParts.length) {
                                    currentPart = currentParts[index];
                                } else {
                                    currentPart = 0;
                                }
                                int latestPart;
                                if (index < latestParts.length) {
                                    latestPart = latestParts[index];
                                } else {
                                    latestPart = 0;
                                }
                                if (currentPart != latestPart) {
                                    if (currentPart < latestPart) {
                                        updateAvailable = true;
                                    }
                                    break;
                                }
                            }
                        }
                        // With a notice, the update dialog waits until the notice is dismissed;
                        // with no notice but a newer version it opens at once; with neither
                        // nothing is shown.
                        if (hasNotice) {
                            RoundedAlertDialog dialog = new RoundedAlertDialog(activity);
                            if (!info.title.isEmpty()) {
                                dialog.setTitle(info.title);
                            }
                            if (!info.message.isEmpty()) {
                                dialog.setMessage(info.message);
                            }
                            dialog.setPositiveButtonText(R.string.got_it);
                            if (updateAvailable) {
                                dialog.setOnDismissListener(new UpdateDialogDismissListener(activity, info));
                            }
                            dialog.show();
                        } else if (updateAvailable) {
                            UpdateChecker.showUpdateDialog(activity, info);
                        }
                    }
                }
                return;
            }
            case 21: {
                OverlayController controller = (OverlayController) this.target;
                View toastView = (TextView) this.argument;
                // A toast not yet attached to a window is not faded; OverlayRunnable kind 6 is
                // retried after 100 ms.
                if (toastView.getParent() == null) {
                    controller.mainHandler.postDelayed(new OverlayRunnable(controller, 6), 100L);
                } else {
                    // Fades out over 200 ms, and ToastAnimListener kind 1 then takes over removal.
                    toastView.animate().alpha(0.0f).setDuration(200L)
                            .setListener(new ToastAnimListener(controller, 1, toastView)).start();
                }
                return;
            }
            case 22: {
                ToastAnimListener listener = (ToastAnimListener) this.target;
                View toastView = (TextView) this.argument;
                OverlayController controller = listener.controller;
                try {
                    if (toastView.getParent() != null) {
                        controller.windowManager.removeView(toastView);
                        // The controller's toastView is cleared only if it still points at this
                        // view, so a newer toast shown meanwhile stays referenced.
                        if (toastView == controller.toastView) {
                            controller.toastView = null;
                        }
                    }
                } catch (Exception exception) {
                    Log.e("OverlayController", "Failed to remove toast view: " + exception.getMessage());
                }
                // Posted after the removal or after a caught exception, so the next
                // OverlayRunnable kind 6 step follows in both cases.
                controller.mainHandler.postDelayed(new OverlayRunnable(controller, 6), 100L);
                return;
            }
            case 23: {
                ((OverlayWindowManager) this.target).hideInternal((OverlayType) this.argument);
                return;
            }
            case 24: {
                SettingsPanelView panel = (SettingsPanelView) this.target;
                TextView label = (TextView) this.argument;
                // The label is optional; the panel is registered with EventDispatcher even when it
                // is null.
                if (label != null) {
                    label.setText(panel.getContext().getString(R.string.key_waiting));
                    GradientDrawable drawable = new GradientDrawable();
                    drawable.setCornerRadius(panel.dp(4));
                    // A semi-transparent blue (alpha 100 of 255) with 4 dp corners marks the label
                    // as waiting for a key.
                    drawable.setColor(Color.argb(100, 100, 150, 255));
                    label.setBackground(drawable);
                }
                EventDispatcher.getInstance().register(panel);
                return;
            }
            case 25: {
                View panel = (MacroEditView) this.target;
                View editText = (EditText) this.argument;
                editText.requestFocus();
                InputMethodManager inputMethodManager = (InputMethodManager) panel.getContext()
                        .getSystemService("input_method");
                if (inputMethodManager != null) {
                    inputMethodManager.showSoftInput(editText, 1);
                }
                return;
            }
            case 26: {
                GameSelectionFragment fragment = (GameSelectionFragment) this.target;
                ArrayList items = (ArrayList) this.argument;
                // The fragment's list is refilled in place, then the adapter is notified so the
                // shown rows match the new items.
                ArrayList list = fragment.games;
                list.clear();
                list.addAll(items);
                fragment.adapter.notifyDataSetChanged();
                return;
            }
            case 27: {
                GameSelectFragment fragment = (GameSelectFragment) this.target;
                ArrayList items = (ArrayList) this.argument;
                fragment.games.clear();
                fragment.games.addAll(items);
                fragment.adapter.notifyDataSetChanged();
                return;
            }
            case 28: {
                Fragment fragment = (GameSelectFragment) this.target;
                String packageName = (String) this.argument;
                Context context = fragment.getContext();
                if (context != null) {
                    // Launch needs three things: overlay permission, exemption from battery
                    // optimization, and storage access.
                    boolean canDrawOverlays = Settings.canDrawOverlays(context);
                    PowerManager powerManager = (PowerManager) context.getSystemService("power");
                    boolean ignoringBatteryOptimizations = powerManager != null
                            && powerManager.isIgnoringBatteryOptimizations(context.getPackageName());
                    // From API 30 storage access means all-files access; below it,
                    // READ_EXTERNAL_STORAGE must be granted, 0 being PERMISSION_GRANTED.
                    boolean hasStorageAccess = Build.VERSION.SDK_INT >= 30 ? Environment.isExternalStorageManager()
                            : androidx.core.content.ContextCompat.checkSelfPermission(context, "android.permission.READ_EXTERNAL_STORAGE") == 0;
                    if (canDrawOverlays && ignoringBatteryOptimizations && hasStorageAccess) {
                        // Activation must be in state 3 before launching; any other state only
                        // shows a toast.
                        if (ActivationManager.getInstance().state != 3) {
                            Toast.makeText(fragment.getContext(), R.string.toast_activate_first, Toast.LENGTH_LONG).show();
                            return;
                        }
                        LicenseSessionService.getInstance();
                        if (!LicenseSessionService.isSupported()) {
                            Toast.makeText(fragment.getContext(), R.string.toast_license_unsupported, Toast.LENGTH_LONG).show();
                            return;
                        }
                        try {
                            Intent launchIntent = fragment.getContext().getPackageManager()
                                    .getLaunchIntentForPackage(packageName);
                            // A package with no launch intent gets a short toast instead of a
                            // start.
                            if (launchIntent != null) {
                                FloatingService service = FloatingService.instance;
                                if (service != null) {
                                    // The label is written under the lock before the activity
                                    // starts, so a later kind 12 run sees this package.
                                    synchronized (service.lock) {
                                        service.label = packageName;
                                    }
                                }
                                fragment.startActivity(launchIntent);
                                return;
                            }
                            Toast.makeText(fragment.getContext(), R.string.toast_no_launch_intent, Toast.LENGTH_SHORT).show();
                            return;
                        } catch (Exception exception) {
                            Toast.makeText(fragment.getContext(), R.string.toast_launch_failed, Toast.LENGTH_SHORT).show();
                            return;
                        }
                    }
                }
                // Reached when the context is null or any of the three checks fails.
                Toast.makeText(fragment.getContext(), R.string.toast_permissions_required, Toast.LENGTH_LONG).show();
                return;
            }
            default: {
                ActivationDispatcher dispatcher = (ActivationDispatcher) this.target;
                String message = (String) this.argument;
                // Any kind above 28 lands here, and dispatcher.target must be an
                // ActivationFragment for the toast to get its context.
                Toast.makeText(((ActivationFragment) dispatcher.target).getContext(), message, Toast.LENGTH_LONG).show();
                return;
            }
        }
    }
}
