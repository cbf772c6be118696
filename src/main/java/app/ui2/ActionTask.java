package app.ui2;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;
import android.view.WindowManager;
import android.widget.ListView;

import androidx.appcompat.view.ContextThemeWrapper;
import androidx.appcompat.widget.Toolbar;
import androidx.customview.widget.ViewDragHelper;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.LinkedList;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.logging.Level;
import java.util.logging.Logger;

import app.bridge.AppBridgeHelper;
import app.bridge.SettingsStore;
import app.bundle.BundleRegistry;
import app.bridge.EventDispatcher;
import app.editor.EditorRequest;
import app.ui.UiUtils;
import app.overlay.FloatingMenuView;
import app.overlay.MappingConfigManager;
import app.overlay.OnCloseListener;
import app.overlay.DraggableWindowView;
import app.overlay2.OverlayErrorHandler;
import app.overlay2.OverlayController;
import app.overlay2.OverlayType;
import app.overlay2.OverlayViewHandler;
import app.overlay2.OverlayWindowManager;
import app.overlay3.OnDirectionListener;
import app.recoil.DirectionNudger;
import app.recoil.GeneralRecognitionController;
import app.recoil.RecoilController;
import app.recoil.ScopeChartView;
import app.recoil2.RecoilGraphView;
import app.vms.IdStatsReporter;
import input.keys.KeyInputManager;
import input.keys.MouseRelInputManager;
import input.keys.PointerOverlay;
import input.keys.PointerSlotManager;
import moe.heroman.eventtest.R;
import moe.heroman.eventtest.auth.LicenseSessionService;
import moe.heroman.eventtest.floatingservice.FloatingService;
import okhttp3.internal.concurrent.Task;
import okhttp3.internal.concurrent.TaskLoggerKt;
import okhttp3.internal.concurrent.TaskQueue;
import okhttp3.internal.concurrent.TaskRunner;

/**
 * Runnable whose behaviour is selected by {@code kind}; {@code target} is the object it acts on.
 */
public final class ActionTask implements Runnable {
    public final int kind;
    public final Object target;

    public ActionTask(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    /**
     * Runs OkHttp TaskRunner tasks back to back on the calling thread until awaitTaskToRun
     * returns null. runCallCount goes up once per call, not once per task.
     */
    private void runTasks() {
        Task task;
        TaskRunner scheduler = (TaskRunner) this.target;
        synchronized (scheduler) {
            countRunCall(scheduler);
            task = scheduler.awaitTaskToRun();
        }
        if (task == null) {
            return;
        }
        // The thread's own name is kept here so it can be restored on every exit. Each task
        // renames the thread while it runs.
        Thread thread = Thread.currentThread();
        String name = thread.getName();
        Throwable failure;
        try {
            while (true) {
                thread.setName(task.getName());
                Logger logger = ((TaskRunner) this.target).getLogger$okhttp();
                TaskQueue group = task.getQueue$okhttp();
                // getClass() throws NullPointerException when the task has no queue, before any
                // logging or run takes place.
                group.getClass();
                boolean isLoggable = logger.isLoggable(Level.FINE);
                // The start time is only taken and read when FINE logging is on; otherwise it
                // stays -1 and is never used.
                long nanoTime = isLoggable ? System.nanoTime() : -1;
                if (isLoggable) {
                    TaskLoggerKt.taskLog(logger, task, group, () -> "starting");
                }
                long delay;
                try {
                    // A throw is logged here and then passed to the outer catch. There, task still
                    // refers to the task that failed.
                    delay = task.runOnce();
                } catch (Throwable t) {
                    if (isLoggable) {
                        TaskLoggerKt.taskLog(logger, task, group, () -> "failed a run in " + TaskLoggerKt.formatDuration(System.nanoTime() - nanoTime));
                    }
                    throw t;
                }
                if (isLoggable) {
                    TaskLoggerKt.taskLog(logger, task, group, () -> "finished run in " + TaskLoggerKt.formatDuration(System.nanoTime() - nanoTime));
                }
                Task next;
                TaskRunner current = (TaskRunner) this.target;
                synchronized (current) {
                    // afterRun and awaitTaskToRun share one lock, so no other runner can take a task
                    // between finishing this one and choosing the next.
                    afterRun(current, task, delay, true);
                    next = current.awaitTaskToRun();
                }
                if (next == null) {
                    thread.setName(name);
                    return;
                }
                task = next;
            }
        } catch (Throwable t) {
            // From here on the failed task is recorded and the throwable is rethrown.
            failure = t;
        }
        try {
            TaskRunner failed = (TaskRunner) this.target;
            synchronized (failed) {
                // A delay of -1 and false record a failed run.
                afterRun(failed, task, -1, false);
            }
            // An interrupt is not rethrown. The thread's interrupt flag is set again instead, so
            // code further up still sees it. Any other throwable, checked ones included,
            // propagates unchanged.
            if (!(failure instanceof InterruptedException)) {
                throw ActionTask.<RuntimeException>rethrow(failure);
            }
            Thread.currentThread().interrupt();
        } finally {
            // The name is restored even while the throwable propagates.
            thread.setName(name);
        }
    }

    /**
     * The overlay session's start, behind kind 9's licence checks: input, grabs and polling rate,
     * bundle, ball (behind its own check), menu, pointer and the mapping load for the game's token.
     */
    public static void startSession(OverlayController controller, String sessionToken) {
        // The token is updated on every run, but the setup below runs only once per
        // grab of input, guarded by inputGrabbed (stopInput clears it).
        controller.sessionToken = sessionToken;
        if (controller.inputGrabbed) return;
        controller.inputGrabbed = true;

        KeyInputManager keyInput = KeyInputManager.getInstance();
        // A missing or shut-down executor is replaced under the manager's lock.
        synchronized (keyInput.keyLists) {
            ExecutorService executor = keyInput.executor;
            if (executor == null || executor.isShutdown()) {
                keyInput.executor = Executors.newCachedThreadPool();
            }
        }
        try {
            // Each registration step has its own try, so a failure in one does not skip
            // the steps after it.
            if (AppState.getInstance() != null) {
                AppState keyRegistry = AppState.getInstance();
                KeyInputManager keyListener = KeyInputManager.getInstance();
                ((LinkedList) keyRegistry.listeners).add(keyListener);
                AppState mouseRegistry = AppState.getInstance();
                MouseRelInputManager mouseListener = MouseRelInputManager.getInstance();
                ((LinkedList) mouseRegistry.listeners).add(mouseListener);
                AppState slotRegistry = AppState.getInstance();
                PointerSlotManager slotListener = PointerSlotManager.getInstance();
                ((LinkedList) slotRegistry.listeners).add(slotListener);
            }
        } catch (Exception e) {
            UiUtils.logError(e, new StringBuilder("Failed to register keymap listeners: "), "OverlayController");
        }
        try {
            if (EventDispatcher.getInstance() != null) {
                EventDispatcher keyDispatcher = EventDispatcher.getInstance();
                KeyInputManager keyProcessor = KeyInputManager.getInstance();
                ((CopyOnWriteArrayList) keyDispatcher.listeners).add(keyProcessor);
                EventDispatcher mouseDispatcher = EventDispatcher.getInstance();
                MouseRelInputManager mouseProcessor = MouseRelInputManager.getInstance();
                ((CopyOnWriteArrayList) mouseDispatcher.listeners).add(mouseProcessor);
                EventDispatcher slotDispatcher = EventDispatcher.getInstance();
                PointerSlotManager slotProcessor = PointerSlotManager.getInstance();
                ((CopyOnWriteArrayList) slotDispatcher.listeners).add(slotProcessor);
            }
            // The processor is set even when no dispatcher exists.
            EventDispatcher.getInstance().handler = MouseRelInputManager.getInstance();
        } catch (Exception e) {
            UiUtils.logError(e, new StringBuilder("Failed to register input processors: "), "OverlayController");
        }
        try {
            if (AppBridgeHelper.getInstance() != null && AppBridgeHelper.getInstance().nativeBinder != null) {
                // The keyboard is grabbed unless passthrough is on. Touch grabbing is
                // skipped when force_touch_compat_mode is set.
                AppBridgeHelper.getInstance().nativeBinder.setGrabbingKeyboardEvent(!controller.pinned);
                AppBridgeHelper.getInstance().nativeBinder.setGrabbingMouseEvent(true);
                if (!SettingsStore.getInstance().prefs.getBoolean("force_touch_compat_mode", false)) {
                    AppBridgeHelper.getInstance().nativeBinder.setGrabbingTouchEvent(true);
                }
                SharedPreferences prefs = SettingsStore.getInstance().prefs;
                int pollingRate = 750;
                int savedRate = prefs.getInt("mouse_polling_rate", 750);
                // The loop reads five entries. A shorter array throws inside this try, and
                // in that case no rate is set.
                int[] rates = SettingsStore.delays;
                // Only a supported rate is applied; otherwise the default stays.
                for (int i = 0; i < 5; i++) {
                    if (rates[i] == savedRate) {
                        pollingRate = savedRate;
                        break;
                    }
                }
                AppBridgeHelper.getInstance().nativeBinder.setPollingRate(pollingRate);
            }
        } catch (Exception e) {
            UiUtils.logError(e, new StringBuilder("Failed to set input grabbing: "), "OverlayController");
        }
        String token = controller.sessionToken;
        if (token != null && !token.isEmpty()) {
            BundleRegistry bundles = BundleRegistry.getInstance();
            String currentToken = controller.sessionToken;
            // A bundle is selected only when the key differs from the current one.
            if (currentToken == null || !currentToken.equals(bundles.selectedName)) {
                bundles.setActiveBundle(currentToken);
            }
        }
        LicenseSessionService.getInstance();
        if (LicenseSessionService.isSupported()) {
            // The ball is created only when none exists yet.
            if (controller.ballView == null) {
                controller.showBall();
            }
            OverlayWindowManager overlays = controller.overlayManager;
            overlays.ballEnabled = true;
            overlays.requestShow(OverlayType.BALL);
            if (controller.inputGrabbed) {
                controller.showAllOverlays();
            }
        }
        // The ball menu is built and registered only when none exists yet. It opens at
        // 100, 100.
        if (controller.settingsMenu == null) {
            ContextThemeWrapper themedContext = new ContextThemeWrapper(controller.service, R.style.Theme_TheRock);
            controller.settingsMenu = new FloatingMenuView(themedContext);
            WindowManager.LayoutParams params = DraggableWindowView.createLayoutParams(-2, -2);
            params.x = 100;
            params.y = 100;
            controller.settingsMenu.setLayoutParams(params);
            controller.settingsMenu.setWindowManager(controller.windowManager);
            // The menu ignores its close listener.
            controller.settingsMenu.setOnCloseListener(new OnCloseListener() {});
            controller.settingsMenu.setOnMenuClickListener(controller);
            OverlayViewHandler menuContext = new OverlayViewHandler(controller, 1);
            controller.settingsMenu.setMenuItemContext(menuContext);
            controller.settingsMenu.updateLockLabel(controller.pinned);
            controller.settingsMenu.updateToggleLabel(controller.overlayEnabled);
            controller.overlayManager.registerOverlay(new EditorRequest(OverlayType.BALL_MENU, controller.settingsMenu));
        }
        controller.overlayEnabled = SettingsStore.getInstance().prefs.getBoolean("mapping_overlay_enabled", false);
        try {
            PointerOverlay.getInstance().show();
        } catch (Exception e) {
            UiUtils.logError(e, new StringBuilder("Failed to show virtual mouse: "), "OverlayController");
        }
        String loadToken = controller.sessionToken;
        if (loadToken != null && !loadToken.isEmpty()) {
            // The generation current at this moment travels with the load callback.
            int generation = controller.resetGeneration;
            MappingConfigManager.getInstance().selectBundle(controller.sessionToken, new OverlayErrorHandler(controller, generation, 0));
        }
    }

    /**
     * Each kind casts target to one fixed type, so a kind paired with the wrong target throws
     * ClassCastException.
     */
    @Override
    public void run() {
        switch (this.kind) {
            // This repeats every 50 ms while a direction is held, the pad is enabled and a
            // listener is set. When any of these stops holding, it simply does not repost, and the
            // loop ends.
            case 0:
                DirectionPad pad = (DirectionPad) this.target;
                int pressed = pad.pressedDirection;
                if (pressed != 0 && pad.enabled) {
                    OnDirectionListener adjustCallback = pad.directionListener;
                    if (adjustCallback != null) {
                        adjustCallback.onDirection(pressed);
                        pad.handler.postDelayed(this, 50L);
                    }
                }
                break;
            case 1:
                // The activity's own back handling.
                ((Activity) this.target).onBackPressed();
                break;
            case 2:
                // Redraws the list's state once the hover has been resolved.
                ((ListView) this.target).refreshDrawableState();
                break;
            case 3:
                ((Toolbar) this.target).showOverflowMenu();
                break;
            case 4:
            case 5:
            case 6:
            case 8:
                // A list's auto-scroll frame, a fast scroller's hide, a dragged item's edge scroll
                // or a pager adapter's fragment clean-up: the library's own runnable does it.
                ((Runnable) this.target).run();
                break;
            case 7:
                // Gaps left between the spans are filled in on the next layout.
                StaggeredGridLayoutManager layoutManager = (StaggeredGridLayoutManager) this.target;
                layoutManager.requestSimpleAnimationsInNextLayout();
                layoutManager.invalidateSpanAssignments();
                break;
            case 9: {
                FloatingService service;
                String sessionToken;
                // The token is the game package that kind 28 launched (label), read under the
                // service lock. Without a token or overlay permission, nothing is set up.
                synchronized (((FloatingService) this.target).lock) {
                    service = (FloatingService) this.target;
                    sessionToken = service.label;
                }
                if (sessionToken == null || !Settings.canDrawOverlays(service)) break;
                LicenseSessionService.getInstance();
                if (!LicenseSessionService.isSupported()) break;

                OverlayController controller = ((FloatingService) this.target).controller;
                if (controller == null) break;
                LicenseSessionService.getInstance();
                if (!LicenseSessionService.isSupported()) break;
                startSession(controller, sessionToken);
                break;
            }
            case 10:
                // A bottom sheet's settling step: the library's own runnable does it.
                ((Runnable) this.target).run();
                break;
            case 11:
                // Ends any drag or settle and sets the helper idle.
                ((ViewDragHelper) this.target).abort();
                break;
            case 12:
                IdStatsReporter reporter = (IdStatsReporter) this.target;
                int oaidSum = IdStatsReporter.oaidCalls + IdStatsReporter.oaidHits + IdStatsReporter.oaidMisses + IdStatsReporter.oaidErrors;
                int vaidSum = IdStatsReporter.vaidCalls + IdStatsReporter.vaidHits + IdStatsReporter.vaidMisses + IdStatsReporter.vaidErrors;
                int aaidSum = IdStatsReporter.aaidCalls + IdStatsReporter.aaidHits + IdStatsReporter.aaidMisses + IdStatsReporter.aaidErrors;
                // Nothing is written while every counter sum is zero.
                if (oaidSum + vaidSum + aaidSum > 0) {
                    ContentValues[] contentValuesArr = new ContentValues[1];
                    ContentValues contentValues = new ContentValues();
                    contentValuesArr[0] = contentValues;
                    contentValues.put("oaid", IdStatsReporter.formatStats(reporter, IdStatsReporter.oaidCalls, IdStatsReporter.oaidHits, IdStatsReporter.oaidMisses, IdStatsReporter.oaidErrors));
                    contentValues.put("vaid", IdStatsReporter.formatStats(reporter, IdStatsReporter.vaidCalls, IdStatsReporter.vaidHits, IdStatsReporter.vaidMisses, IdStatsReporter.vaidErrors));
                    contentValues.put("aaid", IdStatsReporter.formatStats(reporter, IdStatsReporter.aaidCalls, IdStatsReporter.aaidHits, IdStatsReporter.aaidMisses, IdStatsReporter.aaidErrors));
                    Context resolverHelper = IdStatsReporter.database;
                    Uri parse = Uri.parse("content://com.vivo.vms.IdProvider/IdentifierId/STATISTICS_vivo");
                    if (parse != null) {
                        try {
                            resolverHelper.getContentResolver().bulkInsert(parse, contentValuesArr);
                        } catch (Exception e) {
                            Log.e("VMS_SDK_DB", "return insert is error");
                        }
                    }
                    // The counters are zeroed whether or not the insert succeeded, so a failed
                    // insert discards the counts.
                    IdStatsReporter.oaidCalls = 0;
                    IdStatsReporter.oaidHits = 0;
                    IdStatsReporter.vaidCalls = 0;
                    IdStatsReporter.vaidHits = 0;
                    IdStatsReporter.aaidCalls = 0;
                    IdStatsReporter.aaidHits = 0;
                    IdStatsReporter.oaidMisses = 0;
                    IdStatsReporter.oaidErrors = 0;
                    IdStatsReporter.vaidMisses = 0;
                    IdStatsReporter.vaidErrors = 0;
                    IdStatsReporter.aaidMisses = 0;
                    IdStatsReporter.aaidErrors = 0;
                }
                break;
            case 13:
                runTasks();
                break;
            case 14:
                // This redraws every 16 ms. The elapsed seconds are capped at 20; for example,
                // 12.5 s after the start the value is 12.5. At 20 the preview ends and the pending
                // runnable is removed. One further post follows, and that run stops because
                // previewActive is then false.
                if (((ScopeChartView) this.target).previewActive) {
                    ScopeChartView scopeChartView = (ScopeChartView) this.target;
                    if (scopeChartView.previewActive && (scopeChartView.previewValue = Math.min((System.currentTimeMillis() - scopeChartView.lastUpdateTime) / 1000.0f, 20.0f)) >= 20.0f) {
                        scopeChartView.previewActive = false;
                        scopeChartView.previewHeld = true;
                        ActionTask actionTask = scopeChartView.pendingRunnable;
                        if (actionTask != null) {
                            scopeChartView.uiHandler.removeCallbacks(actionTask);
                        }
                    }
                    ((ScopeChartView) this.target).invalidate();
                    ((ScopeChartView) this.target).uiHandler.postDelayed(this, 16L);
                }
                break;
            case 15:
                // The controller steps every 33 ms while it reports running. Without a state,
                // nothing is scheduled.
                RecoilController scopeState = ((GeneralRecognitionController) this.target).scopeState;
                if (scopeState != null) {
                    scopeState.pushCurrentValue();
                    if (scopeState.running) {
                        ((GeneralRecognitionController) this.target).handler.postDelayed(this, 33L);
                    }
                }
                break;
            case 16:
                // This follows the same 50 ms repeat rule as kind 0.
                DirectionPad dPadView = (DirectionPad) this.target;
                int direction = dPadView.pressedDirection;
                if (direction != 0 && dPadView.enabled) {
                    OnDirectionListener listener = dPadView.directionListener;
                    if (listener != null) {
                        listener.onDirection(direction);
                        dPadView.handler.postDelayed(this, 50L);
                    }
                }
                break;
            // Any kind outside 0–16 lands here, so target must then be a RecoilGraphView. The
            // 20-second cap and the 16 ms repeat match kind 14.
            default:
                RecoilGraphView graphView = (RecoilGraphView) this.target;
                boolean momentum = graphView.momentumActive;
                Handler mainHandler = graphView.mainHandler;
                if (momentum) {
                    if (momentum && (graphView.momentumX = Math.min((System.currentTimeMillis() - graphView.momentumTime) / 1000.0f, 20.0f)) >= 20.0f) {
                        graphView.momentumActive = false;
                        graphView.momentumHeld = true;
                        ActionTask scrollRunnable = graphView.momentumTask;
                        if (scrollRunnable != null) {
                            mainHandler.removeCallbacks(scrollRunnable);
                        }
                    }
                    graphView.invalidate();
                    mainHandler.postDelayed(this, 16L);
                }
                break;
        }
    }

    // TaskRunner keeps runCallCount and afterRun private, so both are reached by reflection.
    private static void countRunCall(TaskRunner runner) {
        try {
            Field field = TaskRunner.class.getDeclaredField("runCallCount");
            field.setAccessible(true);
            field.setInt(runner, field.getInt(runner) + 1);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void afterRun(TaskRunner runner, Task task, long delay, boolean completedNormally) {
        try {
            Method method = TaskRunner.class.getDeclaredMethod("afterRun", Task.class, long.class, boolean.class);
            method.setAccessible(true);
            method.invoke(runner, task, delay, completedNormally);
        } catch (InvocationTargetException e) {
            throw ActionTask.<RuntimeException>rethrow(e.getCause());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    // Rethrows any throwable, checked ones included, without wrapping it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
