/*
 * Holds the state of general recognition: the scope mode, the recognizing, editing and
 * quick-adjust flags, and a RecoilController. It shows that state as label text on a RecogBarView.
 * start reads the mode and enable flag from settings and creates a new RecoilController. stop
 * closes the quick-adjust and pattern-editor overlays, cancels the pending callback, stops the
 * controller and shuts down its executor, then resets the flags. Flags are volatile so other
 * threads see writes, and label updates are posted to the overlay view.
 */
package app.recoil;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.WindowManager;

import app.bridge.SettingsStore;
import app.core.ProfileInstallerHelper;
import app.overlay2.OverlayType;
import app.overlay2.OverlayWindowManager;
import app.overlay3.GeneralPatternConfigManager;
import app.ui2.ActionTask;
import app.ui2.BackgroundTask;
import moe.heroman.eventtest.R;

public final class GeneralRecognitionController {
    public final Context context;
    public final Handler handler;
    public final WindowManager windowManager;
    public final RecogBarView overlayView;
    public int scopeMode = 0;
    public ScopeChartView patternPanel;
    public RecoilSliderOverlay configPanel;
    public volatile boolean recognizing = false;
    public volatile boolean editing = false;
    public volatile boolean quickAdjust = false;
    public int lastX = -1, lastY = -1;
    public boolean recognitionEnabled = true;
    public volatile RecoilController scopeState;
    public ActionTask callbackTask;
    public volatile boolean ready = true;

    public GeneralRecognitionController(Context ctx, RecogBarView overlay) {
        context = ctx;
        overlayView = overlay;
        // Bound to the main looper, so callbacks run through this handler execute on the UI
        // thread.
        handler = new Handler(Looper.getMainLooper());
        windowManager = context.getSystemService(WindowManager.class);
        overlayView.setOnDoubleClickListener(new ClickActionHandler(this));
    }

    /**
     * In mode 0, a true argument flips the flag and a false one leaves it unchanged. For example,
     * two true calls starting from false give true, then false. In other modes the flag follows
     * the argument.
     */
    public final void setQuickAdjust(boolean adjust) {
        // In scope mode 0 the flag toggles; otherwise it follows the given value
        if (scopeMode == 0) {
            if (adjust) quickAdjust = !quickAdjust;
        } else {
            quickAdjust = adjust;
        }
        updateOverlayText();
        refreshState();
    }

    /**
     * Applies any pending pattern before closing. It acts only while the panel exists, so a second
     * call does nothing.
     */
    public final void closeConfigPanel() {
        if (configPanel != null) {
            GeneralPatternConfigManager.getInstance().applyPendingPattern(new ProfileInstallerHelper(27));
            OverlayWindowManager.getInstance().requestToggle(OverlayType.GENERAL_QUICK_ADJUST);
            OverlayWindowManager.getInstance().unregisterOverlay(OverlayType.GENERAL_QUICK_ADJUST);
            configPanel = null;
        }
    }

    public final void start() {
        // Both values are read once per start, with defaults of mode 0 and recognition disabled.
        scopeMode = SettingsStore.getInstance().prefs.getInt("general_scope_mode", 0);
        recognitionEnabled = SettingsStore.getInstance().prefs.getBoolean("general_recognition_enabled", false);
        overlayView.setRecognitionEnabled(recognitionEnabled);
        scopeState = new RecoilController();
        scopeState.stateSupplier = new IntArraySupplier(0, this);
        scopeState.owner = new ClickActionHandler(this);
        callbackTask = new ActionTask(15, this);
    }

    public final void refreshState() {
        if (scopeState != null) {
            scopeState.reloadPattern();
            // The repeated reload and the value push run only while the controller is not running.
            if (!scopeState.running) scopeState.reloadPattern();
            if (!scopeState.running) scopeState.pushCurrentValue();
        }
    }

    /**
     * Teardown order: overlays first, then the queued callback, then the controller.
     */
    public final void stop() {
        closeConfigPanel();
        if (patternPanel != null) {
            OverlayWindowManager.getInstance().requestToggle(OverlayType.GENERAL_PATTERN_EDITOR);
            OverlayWindowManager.getInstance().unregisterOverlay(OverlayType.GENERAL_PATTERN_EDITOR);
            patternPanel = null;
        }
        if (callbackTask != null) handler.removeCallbacks(callbackTask);
        if (scopeState != null) {
            scopeState.stop();
            // The executor is shut down only when it exists and is not already shut down, so
            // repeated stops are tolerated.
            if (scopeState.executor != null && !scopeState.executor.isShutdown()) {
                scopeState.executor.shutdown();
            }
            // Clearing the reference makes refreshState skip its work until start creates a new
            // controller.
            scopeState = null;
        }
        recognizing = false;
        editing = false;
        quickAdjust = false;
        // Resets the last position to -1, its initial value.
        lastX = lastY = -1;
        updateOverlayText();
    }

    public final void updateOverlayText() {
        String label;
        // Editing takes precedence over the running or idle label.
        if (editing) {
            label = context.getString(R.string.recognition_editing);
        } else label = recognizing ? context.getString(R.string.recognition_running) : context.getString(R.string.recognition_idle);
        String shortcut = quickAdjust ? context.getString(R.string.scope_ads) : context.getString(R.string.scope_hip);
        // The label and shortcut text are posted to the overlay view rather than applied here.
        overlayView.post(new BackgroundTask(overlayView, label, shortcut, 16));
    }

}
