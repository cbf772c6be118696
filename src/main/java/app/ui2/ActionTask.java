package app.ui2;

import android.animation.ValueAnimator;
import android.content.ContentValues;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Handler;
import android.os.SystemClock;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;

import androidx.appcompat.widget.ActionMenuView;
import androidx.appcompat.widget.Toolbar;
import androidx.appcompat.widget.g3_2;
import androidx.appcompat.widget.t1_2;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

import java.util.LinkedList;
import java.util.WeakHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.logging.Level;
import java.util.logging.Logger;

import app.bridge.AppBridgeHelper;
import app.bridge.InputProcessorHolder;
import app.bridge.SettingsStore;
import app.bundle.BundleRegistry;
import app.compat.ViewPropertyCache;
import app.compat.ViewStateUtils;
import app.bridge.EventDispatcher;
import app.drag.DragHelper;
import app.editor.EditorRequest;
import app.log.ErrorLogger;
import app.overlay.FloatingMenuView;
import app.overlay.MappingConfigManager;
import app.overlay.WindowParams;
import app.overlay2.MappingLoadCallback;
import app.overlay2.OverlayController;
import app.overlay2.OverlayType;
import app.overlay2.OverlayViewHandler;
import app.overlay2.OverlayWindowManager;
import app.overlay3.DPadView;
import app.overlay3.DirectionListener;
import app.recoil.DirectionNudger;
import app.recoil.GeneralRecognitionController;
import app.recoil.RecoilController;
import app.recoil.ScopeChartView;
import app.recoil2.RecoilGraphView;
import app.sheet.SettleTracker;
import app.tasks.ScheduledTask;
import app.tasks.TaskGroup;
import app.tasks.TaskScheduler;
import app.theme.ThemedContext;
import app.util.ThemeUtils;
import app.vms.IdStatsReporter;
import input.keys.KeyInputManager;
import input.keys.MouseRelInputManager;
import input.keys.PointerOverlay;
import input.keys.PointerSlotManager;
import moe.heroman.eventtest.auth.LicenseSessionService;
import moe.heroman.eventtest.floatingservice.FloatingService;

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
     * Runs scheduler tasks back to back on the calling thread until nextTask returns null.
     * runCallCount goes up once per call, not once per task.
     */
    private void runTasks() {
        ScheduledTask task;
        TaskScheduler scheduler = (TaskScheduler) this.target;
        synchronized (scheduler) {
            scheduler.runCallCount++;
            task = scheduler.nextTask();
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
                thread.setName(task.name);
                Logger logger = ((TaskScheduler) this.target).logger;
                TaskGroup group = task.queue;
                // getClass() throws NullPointerException when the task has no queue, before any
                // logging or run takes place.
                group.getClass();
                boolean isLoggable = logger.isLoggable(Level.FINE);
                // The start time is only taken and read when FINE logging is on; otherwise it
                // stays -1 and is never used.
                long nanoTime = -1;
                if (isLoggable) {
                    nanoTime = System.nanoTime();
                    ThemeUtils.log(logger, task, group, "starting");
                }
                long delay;
                try {
                    // A throw is logged here and then passed to the outer catch. There, task still
                    // refers to the task that failed.
                    delay = task.runOnce();
                } catch (Throwable t) {
                    if (isLoggable) {
                        ThemeUtils.log(logger, task, group, "failed a run in " + ThemeUtils.formatDuration(System.nanoTime() - nanoTime));
                    }
                    throw t;
                }
                if (isLoggable) {
                    ThemeUtils.log(logger, task, group, "finished run in " + ThemeUtils.formatDuration(System.nanoTime() - nanoTime));
                }
                ScheduledTask next;
                TaskScheduler current = (TaskScheduler) this.target;
                synchronized (current) {
                    // afterRun and nextTask share one lock, so no other runner can take a task
                    // between finishing this one and choosing the next.
                    TaskScheduler.afterRun(current, task, delay, true);
                    next = current.nextTask();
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
            TaskScheduler failed = (TaskScheduler) this.target;
            synchronized (failed) {
                // A delay of -1 and false record a failed run.
                TaskScheduler.afterRun(failed, task, -1, false);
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
                    AdjustCallback adjustCallback = pad.directionListener;
                    if (adjustCallback != null) {
                        ((RecoilAdjustListener) adjustCallback).onDirection(pressed);
                        pad.handler.postDelayed(this, 50L);
                    }
                }
                break;
            case 1:
                // Only these two exceptions are swallowed, and only when the message matches
                // exactly. Any other message is rethrown.
                try {
                    androidx.activity.l_2.e((androidx.activity.l_2) this.target);
                }
                catch (IllegalStateException e) {
                    if (!TextUtils.equals(e.getMessage(), "Can not perform this action after onSaveInstanceState")) throw e;
                }
                catch (NullPointerException e) {
                    if (!TextUtils.equals(e.getMessage(), "Attempt to invoke virtual method 'android.os.Handler android.app.FragmentHostCallback.getHandler()' on a null object reference")) throw e;
                }
                break;
            case 2:
                t1_2 listView = (t1_2) this.target;
                listView.l = null;
                listView.drawableStateChanged();
                break;
            case 3:
                androidx.appcompat.widget.m_2 currentMenu;
                // Nothing happens when there is no menu view or no menu.
                ActionMenuView menuView = ((Toolbar) this.target).a;
                if (menuView != null && (currentMenu = menuView.t) != null) {
                    currentMenu.n();
                }
                break;
            case 4:
                androidx.core.widget.g_2 autoScroller = (androidx.core.widget.g_2) this.target;
                t1_2 view = autoScroller.c;
                androidx.core.widget.a_2 scroller = autoScroller.a;
                // This runs only while o is set. Returning without reposting ends the frame loop.
                if (autoScroller.o) {
                    // On the first frame (m set), timing restarts: e and f are set to now, and g
                    // is set to -1, which never passes the g > 0 end check.
                    if (autoScroller.m) {
                        autoScroller.m = false;
                        scroller.e = AnimationUtils.currentAnimationTimeMillis();
                        scroller.g = -1;
                        scroller.f = scroller.e;
                        scroller.h = 0.5f;
                    }
                    // The loop stops once g is set and more than i ms have passed since it, or as
                    // soon as e() returns false.
                    if (scroller.g > 0 && AnimationUtils.currentAnimationTimeMillis() > scroller.g + scroller.i || !autoScroller.e()) {
                        autoScroller.o = false;
                    } else {
                        // A single cancel event (action 3) is sent to the view once, before
                        // scrolling starts, and then recycled.
                        if (autoScroller.n) {
                            autoScroller.n = false;
                            long uptimeMillis = SystemClock.uptimeMillis();
                            MotionEvent event = MotionEvent.obtain(uptimeMillis, uptimeMillis, 3, 0.0f, 0.0f, 0);
                            view.onTouchEvent(event);
                            event.recycle();
                        }
                        // f is 0 only when the timing reset above never ran.
                        if (scroller.f != 0) {
                            long currentAnimationTimeMillis = AnimationUtils.currentAnimationTimeMillis();
                            float value = scroller.a(currentAnimationTimeMillis);
                            long elapsed = currentAnimationTimeMillis - scroller.f;
                            scroller.f = currentAnimationTimeMillis;
                            // The factor 4v − 4v² is 0 at v = 0 and v = 1 and peaks at 1 for v =
                            // 0.5. For example, v = 0.5 with 16 ms elapsed and d = 2 gives 32. The
                            // cast truncates toward zero.
                            int delta = (int) (((value * 4.0f) + ((-4.0f * value) * value)) * elapsed * scroller.d);
                            androidx.core.widget.h_2.b(autoScroller.q, delta);
                            WeakHashMap weakHashMap = ViewPropertyCache.viewMap;
                            // The task reposts itself for the next animation frame.
                            ViewStateUtils.postOnAnimation(view, this);
                        } else {
                            g3_2.o("Cannot compute scroll delta before calling start()");
                        }
                    }
                }
                break;
            case 5:
                androidx.recyclerview.widget.m_2 fastScroller = (androidx.recyclerview.widget.m_2) this.target;
                ValueAnimator valueAnimator = fastScroller.z;
                int animationState = fastScroller.A;
                // State 1 cancels the running animator first and state 2 goes straight on. Any
                // other state leaves everything as it is.
                if (animationState != 1) {
                    if (animationState != 2) {
                        break;
                    }
                } else {
                    valueAnimator.cancel();
                }
                fastScroller.A = 3;
                // The animation runs from the current value down to 0 over 500 ms.
                valueAnimator.setFloatValues((Float) valueAnimator.getAnimatedValue(), 0.0f);
                valueAnimator.setDuration(500L);
                valueAnimator.start();
                break;
            case 6:
                androidx.recyclerview.widget.y_2 touchHelper = (androidx.recyclerview.widget.y_2) this.target;
                // The scroll loop runs only while c is set.
                if (touchHelper.c != null) {
                    long currentTimeMillis = System.currentTimeMillis();
                    // A holds Long.MIN_VALUE while no scroll is in progress, which gives a
                    // duration of 0.
                    long scrollDuration = touchHelper.A != Long.MIN_VALUE ? currentTimeMillis - touchHelper.A : 0L;
                    androidx.recyclerview.widget.u0_2 layoutManager = touchHelper.q.getLayoutManager();
                    // The rect is created once and reused on later frames.
                    if (touchHelper.z == null) {
                        touchHelper.z = new Rect();
                    }
                    View itemView = touchHelper.c.a;
                    Rect rect = touchHelper.z;
                    RecyclerView recyclerView = layoutManager.b_3;
                    // With no RecyclerView attached, the item's insets count as zero.
                    if (recyclerView == null) {
                        rect.set(0, 0, 0, 0);
                    } else {
                        rect.set(recyclerView.K(itemView));
                    }
                    int dx = 0;
                    int dy = 0;
                    // dx stays negative only when moving left and the item's left edge (j + h) has
                    // passed the left padding. For example, j + h = 10, inset 0 and padding 16
                    // give dx = -6. Moving right, dx is the overshoot past the right padding edge,
                    // clamped to 0. With no horizontal movement, dx is 0.
                    if (layoutManager.d()) {
                        int left = (int) (touchHelper.j + touchHelper.h);
                        dx = left - touchHelper.z.left - touchHelper.q.getPaddingLeft();
                        float moveX = touchHelper.h;
                        if (!(moveX < 0.0f) || dx >= 0) {
                            if (!(moveX > 0.0f)) {
                                dx = 0;
                            } else {
                                dx = touchHelper.c.a.getWidth() + left + touchHelper.z.right - (touchHelper.q.getWidth() - touchHelper.q.getPaddingRight());
                                if (dx <= 0) {
                                    dx = 0;
                                }
                            }
                        }
                    }
                    // The vertical rule matches the horizontal one, using top and bottom padding.
                    if (layoutManager.e()) {
                        int top = (int) (touchHelper.k + touchHelper.i);
                        int overflowY = top - touchHelper.z.top - touchHelper.q.getPaddingTop();
                        float moveY = touchHelper.i;
                        if (!(moveY < 0.0f) || overflowY >= 0) {
                            if (moveY > 0.0f) {
                                overflowY = touchHelper.c.a.getHeight() + top + touchHelper.z.bottom - (touchHelper.q.getHeight() - touchHelper.q.getPaddingBottom());
                                if (overflowY > 0) {
                                    dy = overflowY;
                                }
                            }
                        } else {
                            dy = overflowY;
                        }
                    }
                    // The raw overshoot is passed to c together with the item size and the scroll
                    // duration. c's result replaces it.
                    if (dx != 0) {
                        androidx.recyclerview.widget.v_2 callback = touchHelper.m;
                        RecyclerView scrollTarget = touchHelper.q;
                        int width = touchHelper.c.a.getWidth();
                        touchHelper.q.getWidth();
                        dx = callback.c(scrollTarget, width, dx, scrollDuration);
                    }
                    if (dy != 0) {
                        androidx.recyclerview.widget.v_2 callback = touchHelper.m;
                        RecyclerView scrollTarget = touchHelper.q;
                        int height = touchHelper.c.a.getHeight();
                        touchHelper.q.getHeight();
                        dy = callback.c(scrollTarget, height, dy, scrollDuration);
                    }
                    // A is reset when nothing scrolls, so the next scroll measures its duration
                    // from 0. Otherwise A is set only on the first scrolling frame.
                    if (dx == 0 && dy == 0) {
                        touchHelper.A = Long.MIN_VALUE;
                    } else {
                        if (touchHelper.A == Long.MIN_VALUE) {
                            touchHelper.A = currentTimeMillis;
                        }
                        touchHelper.q.scrollBy(dx, dy);
                        androidx.recyclerview.widget.l1_2 holder = touchHelper.c;
                        if (holder != null) {
                            touchHelper.o(holder);
                        }
                        // r is removed before this task reposts itself. The loop ends only when dx
                        // and dy are both 0 or c is null.
                        touchHelper.q.removeCallbacks(touchHelper.r);
                        RecyclerView recyclerView2 = touchHelper.q;
                        WeakHashMap weakHashMap2 = ViewPropertyCache.viewMap;
                        ViewStateUtils.postOnAnimation(recyclerView2, this);
                    }
                }
                break;
            case 7:
                ((StaggeredGridLayoutManager) this.target).E0();
                break;
            case 8:
                androidx.viewpager2.adapter.d_2 adapter = (androidx.viewpager2.adapter.d_2) this.target;
                // i is cleared before m() runs.
                adapter.i = false;
                adapter.m();
                break;
            case 9: {
                FloatingService service;
                String sessionToken;
                // The token is read under the service lock. Without a token or overlay permission,
                // nothing is set up.
                synchronized (((FloatingService) this.target).lock) {
                    service = (FloatingService) this.target;
                    sessionToken = service.sessionToken;
                }
                if (sessionToken == null || !Settings.canDrawOverlays(service)) break;
                LicenseSessionService.getInstance();
                if (!LicenseSessionService.isSupported()) break;

                OverlayController controller = ((FloatingService) this.target).controller;
                if (controller == null) break;
                LicenseSessionService.getInstance();
                if (!LicenseSessionService.isSupported()) break;
                // The token is updated on every run, but the setup below runs only once per
                // controller, guarded by started.
                controller.sessionToken = sessionToken;
                if (controller.started) break;
                controller.started = true;

                KeyInputManager keyInput = KeyInputManager.getInstance();
                // A missing or shut-down executor is replaced under the manager's lock.
                synchronized (keyInput.lock) {
                    ExecutorService executor = keyInput.executor;
                    if (executor == null || executor.isShutdown()) {
                        keyInput.executor = Executors.newCachedThreadPool();
                    }
                }
                try {
                    // Each registration step has its own try, so a failure in one does not skip
                    // the steps after it.
                    if (ListenerRegistry.getInstance() != null) {
                        ListenerRegistry keyRegistry = ListenerRegistry.getInstance();
                        KeyInputManager keyListener = KeyInputManager.getInstance();
                        ((LinkedList) keyRegistry.listeners).add(keyListener);
                        ListenerRegistry mouseRegistry = ListenerRegistry.getInstance();
                        MouseRelInputManager mouseListener = MouseRelInputManager.getInstance();
                        ((LinkedList) mouseRegistry.listeners).add(mouseListener);
                        ListenerRegistry slotRegistry = ListenerRegistry.getInstance();
                        PointerSlotManager slotListener = PointerSlotManager.getInstance();
                        ((LinkedList) slotRegistry.listeners).add(slotListener);
                    }
                } catch (Exception e) {
                    ErrorLogger.logFailure(e, new StringBuilder("Failed to register keymap listeners: "), "OverlayController");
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
                    InputProcessorHolder.getInstance().processor = MouseRelInputManager.getInstance();
                } catch (Exception e) {
                    ErrorLogger.logFailure(e, new StringBuilder("Failed to register input processors: "), "OverlayController");
                }
                try {
                    if (AppBridgeHelper.getInstance() != null && AppBridgeHelper.getInstance().bridge != null) {
                        // The keyboard is grabbed unless passthrough is on. Touch grabbing is
                        // skipped when force_touch_compat_mode is set.
                        AppBridgeHelper.getInstance().bridge.setGrabbingKeyboardEvent(!controller.passthroughKeyboard);
                        AppBridgeHelper.getInstance().bridge.setGrabbingMouseEvent(true);
                        if (!((SharedPreferences) SettingsStore.getInstance().prefs).getBoolean("force_touch_compat_mode", false)) {
                            AppBridgeHelper.getInstance().bridge.setGrabbingTouchEvent(true);
                        }
                        SharedPreferences prefs = (SharedPreferences) SettingsStore.getInstance().prefs;
                        int pollingRate = 750;
                        int savedRate = prefs.getInt("mouse_polling_rate", 750);
                        // The loop reads five entries. A shorter array throws inside this try, and
                        // in that case no rate is set.
                        int[] rates = SettingsStore.supportedPollingRates;
                        // Only a supported rate is applied; otherwise the default stays.
                        for (int i = 0; i < 5; i++) {
                            if (rates[i] == savedRate) {
                                pollingRate = savedRate;
                                break;
                            }
                        }
                        AppBridgeHelper.getInstance().bridge.setPollingRate(pollingRate);
                    }
                } catch (Exception e) {
                    ErrorLogger.logFailure(e, new StringBuilder("Failed to set input grabbing: "), "OverlayController");
                }
                String token = controller.sessionToken;
                if (token != null && !token.isEmpty()) {
                    BundleRegistry bundles = BundleRegistry.getInstance();
                    String currentToken = controller.sessionToken;
                    // A bundle is selected only when the key differs from the current one.
                    if (currentToken == null || !currentToken.equals(bundles.currentKey)) {
                        bundles.select(currentToken);
                    }
                }
                LicenseSessionService.getInstance();
                if (LicenseSessionService.isSupported()) {
                    // The overlay is created only when none exists yet.
                    if (controller.overlayRoot == null) {
                        controller.createOverlay();
                    }
                    OverlayWindowManager overlays = controller.overlays;
                    overlays.ballEnabled = true;
                    overlays.show(OverlayType.BALL);
                    if (controller.started) {
                        controller.refresh();
                    }
                }
                // The ball menu is built and registered only when none exists yet. It opens at
                // 100, 100.
                if (controller.ballMenu == null) {
                    ThemedContext themedContext = new ThemedContext(controller.context, 2131886632);
                    controller.ballMenu = new FloatingMenuView(themedContext);
                    WindowManager.LayoutParams params = WindowParams.create(-2, -2);
                    params.x = 100;
                    params.y = 100;
                    controller.ballMenu.setLayoutParams(params);
                    controller.ballMenu.setWindowManager(controller.windowManager);
                    controller.ballMenu.setOnCloseListener(new g3_2(27));
                    controller.ballMenu.setOnMenuClickListener(controller);
                    OverlayViewHandler menuContext = new OverlayViewHandler(controller, 1);
                    controller.ballMenu.setMenuItemContext(menuContext);
                    controller.ballMenu.setKeyboardPassthrough(controller.passthroughKeyboard);
                    controller.ballMenu.setMappingOverlayEnabled(controller.mappingOverlayEnabled);
                    controller.overlays.register(new EditorRequest(OverlayType.BALL_MENU, controller.ballMenu));
                }
                controller.mappingOverlayEnabled = ((SharedPreferences) SettingsStore.getInstance().prefs).getBoolean("mapping_overlay_enabled", false);
                try {
                    PointerOverlay.getInstance().show();
                } catch (Exception e) {
                    ErrorLogger.logFailure(e, new StringBuilder("Failed to show virtual mouse: "), "OverlayController");
                }
                String loadToken = controller.sessionToken;
                if (loadToken != null && !loadToken.isEmpty()) {
                    // The generation current at this moment travels with the load callback.
                    int generation = controller.loadGeneration;
                    MappingConfigManager.getInstance().load(controller.sessionToken, new MappingLoadCallback(controller, generation, 0));
                }
                break;
            }
            case 10:
                SettleTracker tracker = (SettleTracker) this.target;
                // pending is cleared first, so a new settle can be scheduled from here on.
                tracker.pending = false;
                BottomSheetBehavior behavior = (BottomSheetBehavior) tracker.behavior;
                DragHelper dragHelper = behavior.M;
                // Settling continues while settle() returns true. Once it ends, C is called with
                // targetState only when L is 2.
                if (dragHelper != null && dragHelper.settle()) {
                    tracker.continueSettling(tracker.targetState);
                } else if (behavior.L == 2) {
                    behavior.C(tracker.targetState);
                }
                break;
            case 11:
                ((DragHelper) this.target).setDragState(0);
                break;
            case 12:
                IdStatsReporter reporter = (IdStatsReporter) this.target;
                int fetchSupportedOaidIfChanged = IdStatsReporter.oaidCalls + IdStatsReporter.oaidHits + IdStatsReporter.oaidMisses + IdStatsReporter.vaidErrors;
                int n = IdStatsReporter.vaidCalls + IdStatsReporter.vaidHits + IdStatsReporter.vaidMisses + IdStatsReporter.vaidErrors;
                int p = IdStatsReporter.aaidCalls + IdStatsReporter.aaidHits + IdStatsReporter.aaidMisses + IdStatsReporter.aaidErrors;
                // Nothing is written while every counter sum is zero.
                if (fetchSupportedOaidIfChanged + n + p > 0) {
                    ContentValues[] contentValuesArr = new ContentValues[1];
                    ContentValues contentValues = new ContentValues();
                    contentValuesArr[0] = contentValues;
                    contentValues.put("oaid", IdStatsReporter.formatStats(reporter, IdStatsReporter.oaidCalls, IdStatsReporter.oaidHits, IdStatsReporter.oaidMisses, IdStatsReporter.oaidErrors));
                    contentValues.put("vaid", IdStatsReporter.formatStats(reporter, IdStatsReporter.vaidCalls, IdStatsReporter.vaidHits, IdStatsReporter.vaidMisses, IdStatsReporter.vaidErrors));
                    contentValues.put("aaid", IdStatsReporter.formatStats(reporter, IdStatsReporter.aaidCalls, IdStatsReporter.aaidHits, IdStatsReporter.aaidMisses, IdStatsReporter.aaidErrors));
                    androidx.emoji2.text.l_2 resolverHelper = IdStatsReporter.database;
                    resolverHelper.getClass();
                    Uri parse = Uri.parse("content://com.vivo.vms.IdProvider/IdentifierId/STATISTICS_vivo");
                    if (parse != null) {
                        try {
                            resolverHelper.a.getContentResolver().bulkInsert(parse, contentValuesArr);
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
                    if (scopeChartView.previewActive && (scopeChartView.previewElapsed = Math.min((System.currentTimeMillis() - scopeChartView.previewStartTime) / 1000.0f, 20.0f)) >= 20.0f) {
                        scopeChartView.previewActive = false;
                        scopeChartView.previewFinished = true;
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
                    scopeState.step();
                    if (scopeState.running) {
                        ((GeneralRecognitionController) this.target).handler.postDelayed(this, 33L);
                    }
                }
                break;
            case 16:
                // This follows the same 50 ms repeat rule as kind 0.
                DPadView dPadView = (DPadView) this.target;
                int direction = dPadView.pressedDirection;
                if (direction != 0 && dPadView.enabled) {
                    DirectionListener listener = dPadView.directionListener;
                    if (listener != null) {
                        ((DirectionNudger) listener).moveSelection(direction);
                        dPadView.handler.postDelayed(this, 50L);
                    }
                }
                break;
            // Any kind outside 0–16 lands here, so target must then be a RecoilGraphView. The
            // 20-second cap and the 16 ms repeat match kind 14.
            default:
                RecoilGraphView graphView = (RecoilGraphView) this.target;
                boolean momentum = graphView.momentumActive;
                Handler mainHandler = graphView.handler;
                if (momentum) {
                    if (momentum && (graphView.momentumX = Math.min((System.currentTimeMillis() - graphView.momentumTime) / 1000.0f, 20.0f)) >= 20.0f) {
                        graphView.momentumActive = false;
                        graphView.momentumPending = true;
                        ActionTask scrollRunnable = graphView.scrollRunnable;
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

    // Rethrows any throwable, checked ones included, without wrapping it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
