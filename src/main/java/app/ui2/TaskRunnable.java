package app.ui2;

import android.animation.ValueAnimator;
import android.content.pm.ApplicationInfo;
import android.graphics.Point;
import android.view.animation.DecelerateInterpolator;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import app.action.ConfigRegistry;
import app.action.KeyActionConfig;
import app.codec.AppEventCodec;
import app.common.ApplicationNameComparator;
import app.common.FontFetchResult;
import app.core.ProfileInstallerHelper;
import app.layout.EdgeInsetsHelper;
import app.net.ShareCallback;
import app.overlay.FloatingBall;
import app.overlay.FloatingPointerView;
import app.overlay.MindMapView;
import app.overlay.ProfileCallback;
import app.overlay2.OverlayController;
import app.overlay2.OverlayErrorHandler;
import app.overlay2.OverlayType;
import app.overlay2.OverlayWindowManager;
import app.popup.SessionCallback;
import app.recoil.ClickActionHandler;
import app.recoil.RecogBarView;
import app.recoil.RecoilController;
import app.settings2.SettingsPanelView;
import app.settings2.SettingsView;
import app.settings3.AdbSetupFragment;
import app.settings3.DeveloperOptionsFragment;
import app.settings3.GameItem;
import app.settings3.GameSelectionFragment;
import app.settings3.SettingsFragment;
import app.automation.SwipeGesture;
import app.color.BinaryWriter;
import app.theme.ThemeUtils;
import app.typeface.TypefaceProvider;
import app.util.TraceConfig;
import app.util.TraceSections;
import input.keys.MouseRelInputManager;
import input.keys.PointerOverlay;
import input.keys.RelativeMouseWorker;
import settings.SampleData;

import moe.heroman.eventtest.auth.AuthManager;
import moe.heroman.eventtest.floatingservice.FloatingService;

/**
 * Runs one of several unrelated deferred actions, chosen by type; target must be the class that
 * the matching case casts it to, or run() throws ClassCastException.
 */
public final class TaskRunnable implements Runnable {

    public final int type;
    public final Object target;

    public TaskRunnable(int type, Object target) {
        this.type = type;
        this.target = target;
    }

    /**
     * The boolean is ignored; this constructor always builds the type-28 task that re-lays-out and
     * redraws the bar.
     */
    public TaskRunnable(RecogBarView view, boolean unused) {
        this.type = 28;
        this.target = view;
    }

    @Override
    public final void run() {
        switch (type) {
            case 0:
                ((ResultListener)target).onMessage("No bundle selected");
                return;
            case 1:
                ((DispatchHolder)target).onMessage("No bundle selected");
                return;
            case 2:
                ((androidx.appcompat.app.k_2)target).invalidateOptionsMenu();
                return;
            case 3:
                androidx.activity.k_2 holder = (androidx.activity.k_2)target;
                // Runs the stored callback at most once: clearing it after the call makes a second
                // run of this task a no-op.
                if (holder.b != null) {
                    holder.b.run();
                    holder.b = null;
                }
                break;
            case 4:
                androidx.appcompat.app.h_2.b((androidx.appcompat.app.h_2)target);
                return;
            case 5:
                loadEmojiMetadata();
                return;
            case 6:
                androidx.lifecycle.c0_2 lifecycleOwner = (androidx.lifecycle.c0_2)target;
                androidx.lifecycle.t_2 registry = lifecycleOwner.f;
                // ON_PAUSE is dispatched before ON_STOP is checked, so on a single run both events
                // can fire in that order; ON_STOP needs the c flag that the pause step sets.
                if (lifecycleOwner.b == 0) {
                    lifecycleOwner.c = true;
                    registry.d(androidx.lifecycle.l_2.ON_PAUSE);
                }
                if (lifecycleOwner.a == 0 && lifecycleOwner.c) {
                    registry.d(androidx.lifecycle.l_2.ON_STOP);
                    lifecycleOwner.d = true;
                }
                return;
            case 7:
                ((com.google.android.material.textfield.c_2)target).s(true);
                return;
            case 8:
                com.google.android.material.textfield.k_2 delegate = (com.google.android.material.textfield.k_2)target;
                // The popup state is read once so the same value drives both s() and the m field.
                boolean isShowing = delegate.h.isPopupShowing();
                delegate.s(isShowing);
                delegate.m = isShowing;
                return;
            case 9:
                ((com.google.android.material.timepicker.e)target).m();
                return;
            case 10:
                ((ShareCallback)target).onMessage("该配置不允许再次分享");
                return;
            case 11:
                FloatingBall ball = (FloatingBall)target;
                // Nothing is animated unless the ball still has layout params and a window manager
                // and is attached to a parent.
                if (ball.layoutParams == null || ball.windowManager == null || ball.getParent() == null) {
                    return;
                }
                int ballH = ball.getHeight();
                // An unmeasured view reports height 0, so the height from the layout params is
                // used instead; if that is also not positive (for example a wrap-content value),
                // the ball is not moved.
                if (ballH <= 0) ballH = ball.layoutParams.height;
                if (ballH > 0) {
                    int startY = ball.layoutParams.y;
                    // Slides the ball up until half of it is above the top edge: with a height of
                    // 120 the target y is -60.
                    int hiddenY = -(ballH / 2);
                    ball.moveAnimator = ValueAnimator.ofInt(startY, hiddenY);
                    ball.moveAnimator.setDuration(350L);
                    ball.moveAnimator.setInterpolator(new DecelerateInterpolator(1.5f));
                    ball.moveAnimator.addUpdateListener(new com.google.android.material.textfield.g_2(2, ball));
                    ball.moveAnimator.addListener(new androidx.recyclerview.widget.k_2(1, ball));
                    ball.moveAnimator.start();
                    return;
                } else {
                    return;
                }
            case 12:
                MindMapView mapView = (MindMapView)target;
                int width = mapView.getWidth();
                int height = mapView.getHeight();
                // Nodes are laid out only once the view has a real size, but the view is redrawn
                // in either case.
                if (width > 0 && height > 0) {
                    EdgeInsetsHelper.layoutNodes(mapView.nodes, width, height);
                }
                mapView.invalidate();
                return;
            case 13:
                ((OverlayErrorHandler)target).onMessage("No bundle selected");
                return;
            case 14:
                ((ConfigRegistry)target).onMessage("No bundle selected");
                return;
            case 15:
                ((ProfileCallback)target).onMessage("No bundle selected");
                return;
            case 16:
                ((DispatchHolder)target).onMessage("No bundle selected");
                return;
            case 17:
                ((SessionCallback)target).onCancel();
                return;
            case 18:
                OverlayWindowManager.drainQueue((OverlayWindowManager)target);
                return;
            case 19:
                SettingsView settingsView = (SettingsView)target;
                // The path label is refreshed only while the view is still enabled; the view is
                // then disabled and the pick button text reset.
                if (settingsView.enabled && settingsView.pathText != null) {
                    settingsView.updatePathLabel();
                }
                settingsView.enabled = false;
                TextView pickButton = settingsView.pickButton;
                if (pickButton != null) {
                    pickButton.setText(settingsView.getContext().getString(2131821217));
                }
                BinaryWriter.getInstance().register(settingsView);
                return;
            case 20:
                SettingsPanelView panelView = (SettingsPanelView)target;
                // -1 clears the selection before each option view is restyled from the current key
                // config.
                panelView.selectedIndex = -1;
                TextView firstValue = panelView.firstValueView;
                KeyActionConfig cfg = panelView.settings;
                panelView.applyOptionStyle(firstValue, cfg.keyUp);
                panelView.applyOptionStyle(panelView.secondValueView, cfg.keyDown);
                panelView.applyOptionStyle(panelView.thirdValueView, cfg.keyLeft);
                panelView.applyOptionStyle(panelView.fourthValueView, cfg.keyRight);
                panelView.applyOptionStyle(panelView.styleValue, cfg.extraKey);
                BinaryWriter.getInstance().register(panelView);
                return;
            case 21:
                GameSelectionFragment gameFrag = (GameSelectionFragment)target;
                android.content.pm.PackageManager pm = gameFrag.i().getPackageManager();
                // 128 is PackageManager.GET_META_DATA.
                List<ApplicationInfo> installedApps = pm.getInstalledApplications(128);
                ArrayList<GameItem> gameItems = new ArrayList<GameItem>();
                for (ApplicationInfo appInfo : installedApps) {
                    android.content.Intent launchIntent = pm.getLaunchIntentForPackage(appInfo.packageName);
                    // Keeps only apps that have a launcher intent and have neither
                    // ApplicationInfo.FLAG_SYSTEM (1) nor FLAG_UPDATED_SYSTEM_APP (128) set.
                    if (launchIntent != null && (appInfo.flags & 129) == 0) {
                        String label = pm.getApplicationLabel(appInfo).toString();
                        android.graphics.drawable.Drawable icon = pm.getApplicationIcon(appInfo);
                        GameItem gameItem = new GameItem();
                        gameItem.title = label;
                        gameItem.packageName = appInfo.packageName;
                        gameItem.icon = icon;
                        gameItems.add(gameItem);
                    }
                }
                java.util.Collections.sort(gameItems, new ApplicationNameComparator(1));
                // The sorted list reaches the fragment only through a task posted to its main
                // handler.
                gameFrag.mainHandler.post(new UiActionTask(gameFrag, 26, gameItems));
                return;
            case 22:
                SettingsFragment settingsFrag = (SettingsFragment)target;
                int spinnerWidth = settingsFrag.modeSpinner.getWidth();
                settingsFrag.modeSpinner.setDropDownWidth(spinnerWidth);
                Spinner spinner = settingsFrag.modeSpinner;
                // A negative offset equal to the left padding lines the drop-down up with the
                // spinner's outer left edge.
                spinner.setDropDownHorizontalOffset(-spinner.getPaddingLeft());
                return;
            case 23:
                DeveloperOptionsFragment devFrag = (DeveloperOptionsFragment)target;
                // Reschedules itself every 1000 ms for as long as polling is on; once isPolling()
                // is false the chain stops.
                if (devFrag.isPolling()) {
                    devFrag.refreshAdbPort();
                    devFrag.handler.postDelayed(devFrag.pollTask, 1000L);
                }
                return;
            case 24:
                ((AdbSetupFragment)target).checkPairingProgress();
                return;
            case 25:
                RelativeMouseWorker mouseWorker = (RelativeMouseWorker)target;
                synchronized (mouseWorker.lock) {
                    // The flag is cleared under the lock so that a new delayed placement can be
                    // scheduled. The cursor is placed only when the worker is neither active nor
                    // paused.
                    mouseWorker.delayScheduled = false;
                    if (!mouseWorker.active && !mouseWorker.paused) {
                        mouseWorker.placeCursor();
                        mouseWorker.lastActivity = System.currentTimeMillis();
                    }
                }
                return;
            case 26:
                SwipeGesture gesture = (SwipeGesture)target;
                Point sp = gesture.startPoint;
                Point ep = gesture.endPoint;
                java.util.concurrent.locks.ReentrantLock lock = gesture.lock;
                try {
                    // Mode 0 swipes and mode 1 drags between the stored points. Mode 2 swipes from
                    // the live pointer position to the end point. Any other mode does nothing.
                    int mode = gesture.mode;
                    if (mode != 0) {
                        if (mode != 1) {
                            if (mode == 2) {
                                PointerOverlay overlay = gesture.controller;
                                if (overlay != null && overlay.isVisible()) {
                                    FloatingPointerView pointerView = overlay.pointerView;
                                    int fromX = pointerView != null ? pointerView.getPointerX() : -1;
                                    FloatingPointerView pointerView2 = overlay.pointerView;
                                    int fromY = pointerView2 != null ? pointerView2.getPointerY() : -1;
                                    // -1 marks a missing pointer view, so the swipe is skipped
                                    // unless both coordinates are known.
                                    if (fromX >= 0 && fromY >= 0) {
                                        // With jitter on, the swipe keeps the starting y and so
                                        // moves only horizontally.
                                        int toY = gesture.jitterEnabled ? fromY : ep.y;
                                        gesture.swipe(fromX, fromY, ep.x, toY);
                                    }
                                }
                            }
                        } else {
                            gesture.drag(sp.x, sp.y, ep.x, ep.y);
                        }
                    } else {
                        gesture.swipe(sp.x, sp.y, ep.x, ep.y);
                    }
                    return;
                } finally {
                    // running is reset under the gesture lock on every exit path, including a
                    // throw from swipe or drag.
                    lock.lock();
                    gesture.running = false;
                    lock.unlock();
                }
            case 27:
                OverlayController overlayController = ((FloatingService)target).overlayController;
                if (overlayController != null) {
                    OverlayType overlayType = OverlayType.BALL;
                    // Authorization is refreshed before it is checked. When it is not granted, the
                    // ball state is left untouched.
                    AuthManager.refresh();
                    if (AuthManager.isAuthorized()) {
                        if (overlayController.ballView == null) {
                            overlayController.showBall();
                        }
                        OverlayWindowManager wm = overlayController.overlayManager;
                        // Flips ballEnabled. A ball that was on is hidden, and one that was off is
                        // toggled into view.
                        boolean ballWasEnabled = wm.ballEnabled;
                        wm.ballEnabled = !ballWasEnabled;
                        if (ballWasEnabled) {
                            wm.requestHide(overlayType);
                        } else {
                            wm.requestToggle(overlayType);
                        }
                    }
                }
                return;
            case 28:
                RecogBarView barView = (RecogBarView)target;
                barView.requestLayout();
                barView.invalidate();
                return;
            default:
                RecoilController controller = (RecoilController)target;
                // One recoil tick. It does nothing when the controller is stopped, when the
                // pointer overlay is ready, or when either curve is missing.
                if (!controller.running) {
                    return;
                }
                if (PointerOverlay.getInstance().ready) {
                    return;
                }
                SampleData baseSamples;
                SampleData activeSamples;
                synchronized (controller) {
                    baseSamples = controller.baseCurve;
                    activeSamples = controller.activeCurve;
                }
                if (baseSamples == null || activeSamples == null) {
                    return;
                }
                // Walks forward along the payload links while the next node is earlier than
                // startTime, stopping at the last sample before the current time.
                while (true) {
                    SampleData nextNode = (SampleData)activeSamples.payload;
                    if (nextNode == null || nextNode.timestamp >= controller.startTime) {
                        break;
                    }
                    activeSamples = (SampleData)activeSamples.payload;
                }
                controller.activeCurve = activeSamples;
                // Fractional movement builds up across ticks. With weight 30, each tick adds 0.6:
                // the totals are 0.6, then 1.2, which sends a move of 1 and keeps 0.2.
                double deltaAlpha = activeSamples.weight * 0.02;
                controller.lastValue += deltaAlpha;
                ClickActionHandler ctrl = controller.owner;
                if (ctrl != null) {
                    float ozValue = (float) activeSamples.weight;
                    ctrl.owner.recoilBar.setRecoilValue(ozValue);
                }
                // Only whole units are sent. The remainder stays in lastValue, and a total below
                // 1, including any negative total, sends nothing.
                if (controller.lastValue >= 1.0) {
                    int moveYInt = (int) controller.lastValue;
                    MouseRelInputManager.getInstance().dispatchMove(0, moveYInt);
                    controller.lastValue -= (double) moveYInt;
                    long now = System.currentTimeMillis();
                    if (now - controller.tickCount > 500L) {
                        String.format("%.1f", activeSamples.weight);
                        controller.tickCount = now;
                    }
                }
                // Each run advances the curve clock by 20 ms whether or not a move was sent.
                controller.startTime += 20L;
                return;
        }
    }

    private void loadEmojiMetadata() {
        androidx.emoji2.text.p_2 helper = (androidx.emoji2.text.p_2)target;
        synchronized (helper.d) {
            // When no callback is registered, no fetch is attempted.
            if (helper.h == null) {
                return;
            }
        }
        try {
            FontFetchResult result = helper.c();
            int statusCode = result.statusCode;
            if (statusCode == 2) {
                synchronized (helper.d) {
                }
            }
            // Any status other than 0 raises an exception, so the outer catch reports it to the
            // callback through onFailed.
            if (statusCode != 0) {
                throw new RuntimeException("fetchFonts result is not OK. (" + statusCode + ")");
            }
            ConfigRegistry metadata;
            try {
                int v = TraceConfig.version;
                TraceSections.begin("EmojiCompat.FontRequestEmojiCompatConfig.buildTypeface");
                ProfileInstallerHelper installer = helper.c;
                android.content.Context context = helper.a;
                installer.getClass();
                FontFetchResult[] fontArray = new FontFetchResult[]{result};
                android.graphics.Typeface tf = TypefaceProvider.instance.createTypeface(context, fontArray, 0);
                java.nio.MappedByteBuffer buffer = ThemeUtils.openBuffer(helper.a, result.path);
                // A missing typeface or font buffer is reported as a load failure, not as empty
                // metadata.
                if (buffer == null || tf == null) {
                    throw new RuntimeException("Unable to open file.");
                }
                try {
                    TraceSections.begin("EmojiCompat.MetadataRepo.create");
                    metadata = new ConfigRegistry(tf, AppEventCodec.parse(buffer));
                } catch (Throwable t) {
                    v = TraceConfig.version;
                    TraceSections.end();
                    throw t;
                }
                TraceSections.end();
            } catch (Throwable t) {
                int v = TraceConfig.version;
                TraceSections.end();
                throw t;
            }
            TraceSections.end();
            // The callback is read again under the same lock, because it may have been cleared
            // while the font was loading.
            synchronized (helper.d) {
                if (helper.h != null) {
                    helper.h.onLoaded(metadata);
                }
            }
            // b() runs after both success and failure.
            helper.b();
        } catch (Throwable t) {
            synchronized (helper.d) {
                if (helper.h != null) {
                    helper.h.onFailed(t);
                }
            }
            helper.b();
        }
    }
}
