/*
 * Runs one of many small deferred jobs, chosen by type and applied to target. Each case casts
 * target to the class it needs, so a type paired with the wrong object throws ClassCastException
 * when run. The jobs include relaying fixed messages to callbacks, view refreshes, lifecycle
 * events, the floating ball's hide animation, an installed-app scan, polling and gesture playback.
 * Any type above 28 runs one step of the recoil controller. Both fields are final, so a task is
 * set up once and then queued on a handler or view.
 */
package app.ui2;

import android.animation.Animator;
import app.bridge.EventDispatcher;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Dialog;
import android.content.pm.ApplicationInfo;
import android.graphics.Point;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.AutoCompleteTextView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.emoji2.text.EmojiCompat;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleRegistry;

import com.google.android.material.textfield.TextInputLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import app.action.KeyActionConfig;
import app.common.ApplicationNameComparator;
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
import input.keys.MouseRelInputManager;
import input.keys.PointerOverlay;
import input.keys.RelativeMouseWorker;
import moe.heroman.eventtest.R;
import settings.SampleData;

import moe.heroman.eventtest.auth.AuthManager;
import moe.heroman.eventtest.floatingservice.FloatingService;

public final class TaskRunnable implements Runnable {

    /**
     * Types 0 to 28 have explicit cases, and every other value reaches the default branch.
     */
    public final int type;
    public final Object target;

    public TaskRunnable(int type, Object target) {
        this.type = type;
        this.target = target;
    }

    /**
     * This constructor always yields type 28, a relayout and redraw of the bar; the boolean is
     * ignored.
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
                ((AppCompatActivity)target).invalidateOptionsMenu();
                return;
            case 3:
                AtomicReference<Runnable> holder = (AtomicReference<Runnable>)target;
                // Runs the stored callback at most once: clearing it before the call makes a
                // second run of this task a no-op.
                Runnable callback = holder.getAndSet(null);
                if (callback != null) {
                    callback.run();
                }
                break;
            case 4:
                // The dialog's own back handling.
                ((Dialog)target).onBackPressed();
                return;
            case 5:
                loadEmojiMetadata();
                return;
            case 6:
                LifecycleRegistry registry = (LifecycleRegistry)target;
                // ON_PAUSE is dispatched before ON_STOP, so on a single run both events fire in
                // that order.
                registry.handleLifecycleEvent(Lifecycle.Event.ON_PAUSE);
                registry.handleLifecycleEvent(Lifecycle.Event.ON_STOP);
                return;
            case 7:
                ((TextInputLayout)target).setEndIconVisible(true);
                return;
            case 8:
                TextInputLayout layout = (TextInputLayout)target;
                // The popup state is read once; the end icon follows it.
                boolean isShowing = ((AutoCompleteTextView)layout.getEditText()).isPopupShowing();
                layout.setEndIconActivated(isShowing);
                return;
            case 9:
                ((View)target).requestLayout();
                return;
            case 10:
                ((ShareCallback)target).onMessage("该配置不允许再次分享");
                return;
            case 11:
                FloatingBall ball = (FloatingBall)target;
                // The ball may already be detached when this runs, and in that case no animation
                // starts.
                if (ball.layoutParams == null || ball.windowManager == null || ball.getParent() == null) {
                    return;
                }
                int ballH = ball.getHeight();
                // Before the first layout pass, getHeight() is 0, so the requested window height
                // is used instead. If both are 0, nothing happens.
                if (ballH <= 0) ballH = ball.layoutParams.height;
                if (ballH > 0) {
                    int startY = ball.layoutParams.y;
                    // The target is half the ball's height above the top edge. For example, a ball
                    // 120 px tall is moved to y = -60.
                    int hiddenY = -(ballH / 2);
                    // The animator is kept on the ball rather than in a local variable, so other
                    // ball code can reach the running animation.
                    ball.moveAnimator = ValueAnimator.ofInt(startY, hiddenY);
                    ball.moveAnimator.setDuration(350L);
                    ball.moveAnimator.setInterpolator(new DecelerateInterpolator(1.5f));
                    // Each frame moves the window while the ball is still attached.
                    ball.moveAnimator.addUpdateListener(animation -> {
                        if (ball.layoutParams != null && ball.windowManager != null && ball.getParent() != null) {
                            ball.layoutParams.y = (Integer) animation.getAnimatedValue();
                            ball.windowManager.updateViewLayout(ball, ball.layoutParams);
                        }
                    });
                    // Once half hidden, the next touch snaps the ball back.
                    ball.moveAnimator.addListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            ball.canSnap = true;
                        }
                    });
                    ball.moveAnimator.start();
                    return;
                } else {
                    return;
                }
            case 12:
                MindMapView mapView = (MindMapView)target;
                int width = mapView.getWidth();
                int height = mapView.getHeight();
                // At zero size, the nodes are not laid out, but the view is still invalidated.
                if (width > 0 && height > 0) {
                    EdgeInsetsHelper.layoutNodes(mapView.nodes, width, height);
                }
                mapView.invalidate();
                return;
            case 13:
                ((OverlayErrorHandler)target).onMessage("No bundle selected");
                return;
            case 14:
                ((ConfigStepCallback)target).onMessage("No bundle selected");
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
                // Ends a key capture: the path label is refreshed only while the view is still
                // enabled; the view is then disabled, the pick button reset and its filter removed.
                if (settingsView.enabled && settingsView.pathText != null) {
                    // updatePathLabel runs only while key capture was active.
                    settingsView.updatePathLabel();
                }
                settingsView.enabled = false;
                TextView pickButton = settingsView.pickButton;
                if (pickButton != null) {
                    pickButton.setText(settingsView.getContext().getString(R.string.key_record));
                }
                EventDispatcher.getInstance().unregister(settingsView);
                return;
            case 20:
                SettingsPanelView panelView = (SettingsPanelView)target;
                // The selection is reset to -1. Then each of the five value views is restyled from
                // its stored key, and the panel stops receiving events.
                panelView.selectedIndex = -1;
                TextView firstValue = panelView.firstValueView;
                KeyActionConfig cfg = panelView.settings;
                panelView.applyOptionStyle(firstValue, cfg.keyUp);
                panelView.applyOptionStyle(panelView.secondValueView, cfg.keyDown);
                panelView.applyOptionStyle(panelView.thirdValueView, cfg.keyLeft);
                panelView.applyOptionStyle(panelView.fourthValueView, cfg.keyRight);
                panelView.applyOptionStyle(panelView.styleValue, cfg.extraKey);
                EventDispatcher.getInstance().unregister(panelView);
                return;
            case 21:
                GameSelectionFragment gameFrag = (GameSelectionFragment)target;
                android.content.pm.PackageManager pm = gameFrag.getContext().getPackageManager();
                // Flag 128 is PackageManager.GET_META_DATA.
                List<ApplicationInfo> installedApps = pm.getInstalledApplications(128);
                ArrayList<GameItem> gameItems = new ArrayList<GameItem>();
                for (ApplicationInfo appInfo : installedApps) {
                    android.content.Intent launchIntent = pm.getLaunchIntentForPackage(appInfo.packageName);
                    // Only apps that have a launcher entry are kept. The mask 129 is FLAG_SYSTEM
                    // (1) plus FLAG_UPDATED_SYSTEM_APP (128), so system apps and updated system
                    // apps are excluded.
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
                // The sorted list is not applied here. It is posted to the fragment's main handler
                // as a MainThreadTask of kind 26.
                gameFrag.mainHandler.post(new MainThreadTask(gameFrag, 26, gameItems));
                return;
            case 22:
                SettingsFragment settingsFrag = (SettingsFragment)target;
                int spinnerWidth = settingsFrag.modeSpinner.getWidth();
                settingsFrag.modeSpinner.setDropDownWidth(spinnerWidth);
                Spinner spinner = settingsFrag.modeSpinner;
                // A negative offset equal to the left padding lines the drop-down up with the
                // spinner's outer edge. For example, with 16 px of padding the offset is -16.
                spinner.setDropDownHorizontalOffset(-spinner.getPaddingLeft());
                return;
            case 23:
                DeveloperOptionsFragment devFrag = (DeveloperOptionsFragment)target;
                // Reschedules itself every 1000 ms while the fragment is added; onDestroyView
                // removes the pending run.
                if (devFrag.isAdded()) {
                    devFrag.refreshAdbPort();
                    devFrag.handler.postDelayed(devFrag.pollTask, 1000L);
                }
                return;
            case 24:
                ((AdbSetupFragment)target).checkPairingProgress();
                return;
            case 25:
                RelativeMouseWorker mouseWorker = (RelativeMouseWorker)target;
                // Every field below is read and written under the worker's lock. Clearing
                // delayScheduled allows a new delayed placement to be scheduled.
                synchronized (mouseWorker.lock) {
                    mouseWorker.delayScheduled = false;
                    if (!mouseWorker.active && !mouseWorker.paused) {
                        // The cursor is placed only while the worker is neither active nor paused,
                        // and lastActivity is stamped at that moment.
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
                    int mode = gesture.mode;
                    // Mode 0 swipes from startPoint to endPoint, and mode 1 drags between the same
                    // points. Mode 2 swipes from the pointer's current position to endPoint. Any
                    // other mode does nothing.
                    if (mode != 0) {
                        if (mode != 1) {
                            if (mode == 2) {
                                PointerOverlay overlay = gesture.controller;
                                if (overlay != null && overlay.isVisible()) {
                                    FloatingPointerView pointerView = overlay.pointerView;
                                    int fromX = pointerView != null ? pointerView.getPointerX() : -1;
                                    FloatingPointerView pointerView2 = overlay.pointerView;
                                    int fromY = pointerView2 != null ? pointerView2.getPointerY() : -1;
                                    // A missing pointer view yields -1, and the swipe is then
                                    // skipped rather than starting from a bogus coordinate.
                                    if (fromX >= 0 && fromY >= 0) {
                                        // With jitter enabled, the swipe keeps the pointer's own y
                                        // and moves only horizontally.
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
                    // The finally block always clears running under the lock, whether a branch
                    // returned normally or threw, so that another gesture can start.
                    lock.lock();
                    gesture.running = false;
                    lock.unlock();
                }
            case 27:
                OverlayController overlayController = ((FloatingService)target).controller;
                if (overlayController != null) {
                    OverlayType overlayType = OverlayType.BALL;
                    // Authorization is refreshed before it is checked. When it fails, the ball
                    // state is left untouched.
                    AuthManager.refresh();
                    if (AuthManager.isAuthorized()) {
                        if (overlayController.ballView == null) {
                            // The ball view is created on demand, so the show request below has a
                            // view to show.
                            overlayController.showBall();
                        }
                        OverlayWindowManager wm = overlayController.overlayManager;
                        // Flips ballEnabled. A ball that was on is hidden, and one that was off is
                        // shown.
                        boolean ballWasEnabled = wm.ballEnabled;
                        wm.ballEnabled = !ballWasEnabled;
                        if (ballWasEnabled) {
                            wm.requestHide(overlayType);
                        } else {
                            wm.requestShow(overlayType);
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
                // A step does nothing while the controller is stopped or the pointer overlay
                // reports ready.
                if (!controller.running) {
                    return;
                }
                if (PointerOverlay.getInstance().ready) {
                    return;
                }
                SampleData baseSamples;
                SampleData activeSamples;
                // Both curve references are read under the controller's monitor, so they come from
                // the same update.
                synchronized (controller) {
                    baseSamples = controller.baseCurve;
                    activeSamples = controller.activeCurve;
                }
                if (baseSamples == null || activeSamples == null) {
                    return;
                }
                // This walks the payload chain to the last node whose successor is not yet due.
                // For example, with nodes at 0, 20 and 40 and a startTime of 30, the walk moves
                // from 0 to 20 and stops there, because 40 ≥ 30.
                while (true) {
                    SampleData nextNode = (SampleData)activeSamples.payload;
                    if (nextNode == null || nextNode.timestamp >= controller.startTime) {
                        break;
                    }
                    activeSamples = (SampleData)activeSamples.payload;
                }
                controller.activeCurve = activeSamples;
                // Fractional movement builds up across steps. A weight of 50 adds 1.0 per step,
                // and a weight of 35 adds 0.7.
                double deltaAlpha = activeSamples.weight * 0.02;
                controller.lastValue += deltaAlpha;
                // The general plugin's bar follows the tick; the PUBG bar is updated by its
                // recognition cycle.
                if (controller.owner instanceof ClickActionHandler) {
                    float ozValue = (float) activeSamples.weight;
                    ((ClickActionHandler) controller.owner).owner.overlayView.setRecoilValue(ozValue);
                }
                // Only the whole part is sent as a vertical move, and the fraction is carried
                // over. For example, 1.7 sends 1 and leaves 0.7, and the total sent so far is kept
                // in sentTotal[0].
                if (controller.lastValue >= 1.0) {
                    int moveYInt = (int) controller.lastValue;
                    MouseRelInputManager.getInstance().dispatchMove(0, moveYInt);
                    controller.sentTotal[0] += moveYInt;
                    controller.lastValue -= (double) moveYInt;
                    long now = System.currentTimeMillis();
                    if (now - controller.tickCount > 500L) {
                        String.format("%.1f", activeSamples.weight);
                        controller.tickCount = now;
                    }
                }
                // Each run advances the controller's clock by 20 ms, so the next step looks 20 ms
                // further along the curve.
                controller.startTime += 20L;
                return;
        }
    }

    /**
     * This is reached through case 5 only, and target must then be an EmojiCompat.
     */
    private void loadEmojiMetadata() {
        // Loads the emoji metadata; the config's callback hears whether it loaded or failed.
        ((EmojiCompat)target).load();
    }
}
