package app.overlay2;

import app.action.ActionSequence;
import app.action.BaseAction;
import app.action.ConfigRegistry;
import app.layer.OverlayHandle;
import app.bridge.AppBridgeHelper;
import app.bridge.EventDispatcher;
import app.bridge.SettingsStore;
import app.plugin.BundleEntry;
import app.bundle.BundleRegistry;
import app.color.BinaryWriter;
import app.core.LayoutBehavior;
import app.core.ProfileInstallerHelper;
import app.panel.OverlayGroup;
import app.overlay.DragHost;
import app.overlay.DraggableWindowView;
import app.overlay.BallClickListener;
import app.overlay.FloatingBall;
import app.overlay.FloatingMenuView;
import app.overlay.FloatingPanel;
import app.overlay.FloatingToolbar;
import app.overlay.KeyInputOverlay;
import app.overlay.MappingConfigManager;
import app.overlay.MappingPanel;
import app.overlay.MenuListener;
import app.overlay.MindMapView;
import app.overlay.NavigationPanel;
import app.overlay.NodeView;
import app.overlay.OverlayEditorView;
import app.recoil.HudTypeHolder;
import app.editor.EditorRequest;
import app.settings2.RefreshOnChange;
import app.ui.UiUtils;
import app.ui2.AppState;
import app.ui2.MainThreadTask;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.view.ContextThemeWrapper;

import eventauth.JsonValue;

import input.keys.KeyInputManager;
import input.keys.MouseRelInputManager;
import input.keys.PointerOverlay;
import input.keys.PointerSlotManager;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.LinkedList;
import java.util.List;

import moe.heroman.eventtest.R;
import moe.heroman.eventtest.auth.LicenseSessionService;
import moe.heroman.eventtest.auth.NativeAuth;
import moe.heroman.eventtest.floatingservice.FloatingService;

public final class OverlayController implements MenuListener, BallClickListener {
    private static final String ECHO_TAG = "OverlayController";

    /**
     * Bumping the generation first makes every load callback started before this reset compare as
     * stale in isStaleGeneration, so late mapping results are not applied to the cleared state.
     */
    public final void reset() {
        resetGeneration++;

        OverlayWindowManager mgr = this.overlayManager;
        java.util.List<OverlayType> typesToRemove;

        // All overlay bookkeeping is cleared under the overlays lock, so no other holder of that
        // lock sees a half-reset manager. The ball is re-enabled and the HUD is un-hidden.
        synchronized (mgr.overlays) {
            // Take a copy of the keys before hiding, so the loop below does not iterate the live
            // key set.
            typesToRemove = new ArrayList<>(mgr.overlays.keySet());
            mgr.visibleSet.clear();
            mgr.visibleOrder.clear();
            mgr.dependentsByParent.clear();
            mgr.refCounts.clear();
            mgr.requestQueue.clear();
            mgr.hudHidden = false;
            mgr.hiddenByHud.clear();
            mgr.ballEnabled = true;

            for (OverlayType type : typesToRemove) {
                OverlayElement view = mgr.overlays.get(type);
                if (view != null) {
                    try {
                        // A failing hide is logged and skipped, so one broken overlay cannot stop
                        // the others from being hidden.
                        view.hide();
                    } catch (Exception e) {
                        Log.e("OverlayWindowManager", "Error hiding overlay during reset: " + type, e);
                    }
                }
            }

            // The queue has its own lock as well. Clearing dispatching here lets the next request
            // start a fresh dispatch.
            synchronized (mgr.requestQueue) {
                mgr.requestQueue.clear();
                mgr.dispatching = false;
            }
        }

        // Drops every pending main-thread task, including the scheduled toast follow-ups, so no
        // queued toast step runs after the reset.
        this.mainHandler.removeCallbacksAndMessages(null);
        synchronized (this.toastQueue) {
            this.toastQueue.clear();
        }
        // Cleared together with the queue, so the next enqueueToast starts a new chain instead of
        // waiting on one that was cancelled.
        this.toastShowing = false;
        if (this.toastView != null && this.toastView.getParent() != null) {
            try {
                this.windowManager.removeView(this.toastView);
            } catch (Exception e) {
                UiUtils.logError(e, new StringBuilder("Failed to remove toast view: "), ECHO_TAG);
            }
            this.toastView = null;
        }

        if (this.ballView != null) {
            this.ballView = null;
        }
        // Each view has its listeners detached before its reference is dropped, so callbacks that
        // are still in flight cannot reach this controller. A failure is logged and the reference
        // is nulled anyway.
        if (this.settingsMenu != null) {
            try {
                this.settingsMenu.setOnCloseListener(null);
                this.settingsMenu.setOnMenuClickListener(null);
            } catch (Exception e) {
                UiUtils.logError(e, new StringBuilder("Failed to cleanup settings menu: "), ECHO_TAG);
            }
            this.settingsMenu = null;
        }
        if (this.nodeSettings != null) {
            try {
                this.nodeSettings.setOnCloseListener(null);
                this.nodeSettings.setNodeChangedListener(null);
                this.nodeSettings.setNodeTypeChangedListener(null);
                this.nodeSettings.setNodeTypeExistsChecker(null);
                this.nodeSettings.setToastCallback(null);
            } catch (Exception e) {
                UiUtils.logError(e, new StringBuilder("Failed to cleanup node settings: "), ECHO_TAG);
            }
            this.nodeSettings = null;
        }
        if (this.mappingEditor != null) {
            try {
                // The mind map's nodes and touch state are emptied and it is redrawn before
                // detaching, so the view does not keep or show stale nodes.
                MindMapView mindMap = this.mappingEditor.graphView;
                mindMap.nodes.clear();
                mindMap.selectedNode = null;
                mindMap.pressedNode = null;
                mindMap.resizeMode = 0;
                mindMap.resizedNode = null;
                mindMap.invalidate();
                this.mappingEditor.setOnNodeDoubleClickListener(null);
                if (this.mappingEditor.isAttached()) {
                    this.mappingEditor.detachFromWindow();
                }
            } catch (Exception e) {
                UiUtils.logError(e, new StringBuilder("Failed to cleanup mapping editor: "), ECHO_TAG);
            }
            this.mappingEditor = null;
        }
        if (this.mappingToolbar != null) {
            try {
                this.mappingToolbar.setOnToolbarClickListener(null);
            } catch (Exception e) {
                UiUtils.logError(e, new StringBuilder("Failed to cleanup mapping toolbar: "), ECHO_TAG);
            }
            this.mappingToolbar = null;
        }
        if (this.mappingOverlay != null) {
            try {
                // Only remove the view if it was added, because WindowManager.removeView throws
                // for a view it does not hold.
                if (this.mappingOverlayAdded) {
                    this.windowManager.removeView(this.mappingOverlay);
                    this.mappingOverlayAdded = false;
                }
            } catch (Exception e) {
                UiUtils.logError(e, new StringBuilder("Failed to cleanup mapping overlay: "), ECHO_TAG);
            }
            this.mappingOverlay = null;
        }
        if (this.configSwitch != null) {
            try {
                this.configSwitch.setOnCloseListener(null);
                this.configSwitch.setOnConfigChangedListener(null);
                this.configSwitch.dismiss();
            } catch (Exception e) {
                UiUtils.logError(e, new StringBuilder("Failed to cleanup config switch view: "), ECHO_TAG);
            }
            this.configSwitch = null;
        }
        if (this.advancedSettings != null) {
            try {
                if (this.advancedSettings.isAttached()) {
                    this.advancedSettings.detachFromWindow();
                }
                this.advancedSettings.setOnCloseListener(null);
            } catch (Exception e) {
                UiUtils.logError(e, new StringBuilder("Failed to cleanup advanced settings view: "), ECHO_TAG);
            }
            this.advancedSettings = null;
        }
        if (this.macroActionEditor != null) {
            try {
                this.macroActionEditor.setOnEditorCloseListener(null);
                if (this.macroActionEditor.getParent() != null) {
                    this.windowManager.removeView(this.macroActionEditor);
                }
            } catch (Exception e) {
                UiUtils.logError(e, new StringBuilder("Failed to cleanup macro action editor: "), ECHO_TAG);
            }
            this.macroActionEditor = null;
            this.macroActionNode = null;
            this.macroActionState = null;
        }
        if (this.macroPositionEditor != null) {
            try {
                this.macroPositionEditor.setOnPositionEditorCloseListener(null);
                if (this.macroPositionEditor.getParent() != null) {
                    this.windowManager.removeView(this.macroPositionEditor);
                }
            } catch (Exception e) {
                UiUtils.logError(e, new StringBuilder("Failed to cleanup macro position editor: "), ECHO_TAG);
            }
            this.macroPositionEditor = null;
        }

        // Pending nodes are dropped last, after every editor that could consume them has been
        // released.
        this.pendingNodes = null;
    }

    public final void showBall() {
        // R.style.Theme_TheRock: overlay theme style resource
        this.ballView = new FloatingBall(new ContextThemeWrapper(this.service, R.style.Theme_TheRock));

        // The ball is 40 dp square. For example, at a density of 2.75 that is (int) 110.0 = 110
        // px.
        int baseSizeDp = 40;
        float density = this.service.getResources().getDisplayMetrics().density;
        int sizePx = (int) (baseSizeDp * density);

        WindowManager.LayoutParams params =
                DraggableWindowView.createLayoutParams(sizePx, sizePx);

        SharedPreferences prefs = SettingsStore.getInstance().prefs;
        // Integer.MIN_VALUE marks "never saved". Only X is checked, so a saved X with a missing Y
        // passes MIN_VALUE as Y into computeInitialPosition.
        int savedX = prefs.getInt("floating_ball_x", Integer.MIN_VALUE);
        int savedY = prefs.getInt("floating_ball_y", Integer.MIN_VALUE);

        if (savedX != Integer.MIN_VALUE) {
            // The stored coordinates are passed through computeInitialPosition together with the
            // ball size, rather than being used as they are.
            int[] safe = DraggableWindowView.computeInitialPosition(savedX, savedY, sizePx, sizePx);
            params.x = safe[0];
            params.y = safe[1];
        } else {
            params.x = 0;
            params.y = 0;
        }

        this.ballView.setLayoutParams(params);
        this.ballView.setWindowManager(this.windowManager);
        this.ballView.setOnBallClickListener(this);

        EditorRequest request = new EditorRequest(OverlayType.BALL, this.ballView);
        this.overlayManager.registerOverlay(request);
    }

    /** A tap on the ball opens or closes the ball menu. */
    @Override
    public final void onBallClicked() {
        this.overlayManager.requestToggle(OverlayType.BALL_MENU);
    }

    public final void stopInput() {
        // Idempotent: a second call while input is not grabbed does nothing, so the teardown below
        // runs once per grab.
        if (!this.inputGrabbed) {
            return;
        }
        this.inputGrabbed = false;

        // Every teardown step has its own try block, so one failure is logged and the remaining
        // steps still run.
        try {
            if (AppBridgeHelper.getInstance() != null
                    && AppBridgeHelper.getInstance().nativeBinder != null) {
                AppBridgeHelper.getInstance().nativeBinder.setGrabbingKeyboardEvent(false);
                AppBridgeHelper.getInstance().nativeBinder.setGrabbingMouseEvent(false);

                SettingsStore settings = SettingsStore.getInstance();
                boolean forceTouchCompat = settings.prefs.getBoolean("force_touch_compat_mode", false);
                // With force_touch_compat_mode on, touch grabbing is left enabled; only keyboard
                // and mouse grabbing are released.
                if (!forceTouchCompat) {
                    AppBridgeHelper.getInstance().nativeBinder.setGrabbingTouchEvent(false);
                }
            }
        } catch (Exception e) {
            UiUtils.logError(e, new StringBuilder("Failed to disable input grabbing: "), ECHO_TAG);
        }

        try {
            PointerOverlay.getInstance().press();
        } catch (Exception e) {
            UiUtils.logError(e, new StringBuilder("Failed to hide virtual mouse: "), ECHO_TAG);
        }

        try {
            if (EventDispatcher.getInstance() != null) {
                EventDispatcher dispatcher = EventDispatcher.getInstance();
                dispatcher.unregister(KeyInputManager.getInstance());
                dispatcher.unregister(MouseRelInputManager.getInstance());
                dispatcher.unregister(PointerSlotManager.getInstance());
            }
            // Clear the handler only if it is still the mouse manager, so a handler installed by
            // something else is kept.
            if (EventDispatcher.getInstance().handler
                    == MouseRelInputManager.getInstance()) {
                EventDispatcher.getInstance().handler = null;
            }
        } catch (Exception e) {
            UiUtils.logError(e, new StringBuilder("Failed to unregister input processors: "), ECHO_TAG);
        }

        try {
            if (AppState.getInstance() != null) {
                ((LinkedList) AppState.getInstance().listeners).remove(KeyInputManager.getInstance());
                ((LinkedList) AppState.getInstance().listeners).remove(MouseRelInputManager.getInstance());
                ((LinkedList) AppState.getInstance().listeners).remove(PointerSlotManager.getInstance());
            }
        } catch (Exception e) {
            UiUtils.logError(e, new StringBuilder("Failed to unregister keymap listeners: "), ECHO_TAG);
        }

        try {
            MouseRelInputManager.getInstance().clearWorkers();
        } catch (Exception e) {
            UiUtils.logError(e, new StringBuilder("Failed to deactivate MouseRelInputManager: "), ECHO_TAG);
        }

        try {
            KeyInputManager.getInstance().reset();
        } catch (Exception e) {
            UiUtils.logError(e, new StringBuilder("Failed to deactivate KeyInputManager: "), ECHO_TAG);
        }

        try {
            NativeAuth.resetTouchPool();
        } catch (Exception e) {
            UiUtils.logError(e, new StringBuilder("Failed to reset native touch pool: "), ECHO_TAG);
        }

        // Overlays are hidden before reset(), because reset() clears the manager maps that
        // hideAllOverlays relies on.
        hideAllOverlays();
        reset();

        // The active bundle and the selected mapping are cleared last, after input and overlays
        // are gone.
        BundleRegistry.getInstance().setActiveBundle(null);
        MappingConfigManager.getInstance().selectBundle(null, new ProfileInstallerHelper(11));
    }

    public final void showMappingOverlay() {
        // At most one mapping overlay exists. Later calls keep the existing one and do not
        // register again.
        if (this.mappingOverlay != null) {
            return;
        }

        // R.style.Theme_TheRock: overlay theme style resource
        NodeView overlay = new NodeView(new ContextThemeWrapper(this.service, R.style.Theme_TheRock));
        overlay.setWillNotDraw(false);
        overlay.nodes = new ArrayList<>();
        overlay.fillPaint = new Paint();
        overlay.fillPaint.setAntiAlias(true);
        // The fill and the stroke use the same green, with alpha 60 for the fill and 100 for the
        // stroke, so the outline stands out over a translucent area.
        overlay.fillPaint.setColor(Color.argb(60, 68, 214, 44));
        overlay.fillPaint.setStyle(Paint.Style.FILL);
        overlay.borderPaint = new Paint();
        overlay.borderPaint.setAntiAlias(true);
        overlay.borderPaint.setColor(Color.argb(100, 68, 214, 44));
        overlay.borderPaint.setStyle(Paint.Style.STROKE);
        overlay.borderPaint.setStrokeWidth(overlay.dpToPx(1));
        overlay.textPaint = new Paint();
        overlay.textPaint.setAntiAlias(true);
        overlay.textPaint.setColor(Color.WHITE);
        overlay.textPaint.setTextSize(overlay.dpToPx(14));
        overlay.textPaint.setTextAlign(Paint.Align.CENTER);
        overlay.circleTextPaint = new Paint();
        overlay.circleTextPaint.setAntiAlias(true);
        overlay.circleTextPaint.setColor(Color.WHITE);
        overlay.circleTextPaint.setTextSize(overlay.dpToPx(10));
        overlay.circleTextPaint.setTextAlign(Paint.Align.CENTER);
        overlay.accentPaint = new Paint();
        overlay.accentPaint.setAntiAlias(true);
        overlay.accentPaint.setColor(Color.WHITE);
        overlay.accentPaint.setStyle(Paint.Style.STROKE);
        overlay.accentPaint.setStrokeWidth(overlay.dpToPx(2));
        this.mappingOverlay = overlay;

        // The overlay is full screen and not touchable, so all touches pass through to the app
        // underneath.
        this.mappingParams = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
                        WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL |
                        WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE |
                        WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN |
                        WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
                PixelFormat.TRANSLUCENT
        );
        // Short-edge cutout mode lets the overlay cover the cutout area, so its origin stays at
        // the physical top-left.
        this.mappingParams.layoutInDisplayCutoutMode =
                WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            this.mappingParams.setFitInsetsTypes(0);
        }

        // Pinned at 0,0 from the top-left, so node coordinates are drawn in screen space with no
        // offset.
        this.mappingParams.gravity = Gravity.TOP | Gravity.START;
        this.mappingParams.x = 0;
        this.mappingParams.y = 0;

        OverlayHandle flags = new OverlayHandle(
                new OverlayRunnable(this, 0),
                new OverlayRunnable(this, 1),
                new OverlayVisibilityCheck(this, 0)
        );
        EditorRequest request = new EditorRequest(
                OverlayType.MAPPING_OVERLAY, EnumSet.noneOf(OverlayFlag.class), flags
        );
        this.overlayManager.registerOverlay(request);
    }

    public final void hideAllOverlays() {
        OverlayWindowManager mgr = this.overlayManager;
        BundleRegistry regManager = BundleRegistry.getInstance();
        // Iterate over a copy of the bundle list, so changes to the registry during the loop do
        // not affect it.
        for (BundleEntry entry : new ArrayList<>(regManager.bundles)) {
            OverlayGroup group = entry.getOverlayGroup();
            if (group == null) {
                continue;
            }
            for (HudTypeHolder config : group.getHolders()) {
                // Each holder is handled on its own, so a failing overlay type does not stop the
                // rest from being hidden.
                try {
                    OverlayType type = config.getHudType();
                    mgr.requestToggle(type);
                    mgr.unregisterOverlay(type);
                } catch (Exception e) {
                    Log.e("OverlayController", "Failed to hide overlay: " + e.getMessage(), e);
                }
            }
        }
    }

    public final void refreshMapping() {
        // Create the overlay if needed. The null check covers the case where it still does not
        // exist.
        showMappingOverlay();
        if (this.mappingOverlay == null) {
            return;
        }

        String configId = MappingConfigManager.getInstance().activeConfigId;
        if (configId != null) {
            // Capture the generation now. If reset() runs before the load finishes,
            // isStaleGeneration reports this value as stale.
            int generation = this.resetGeneration;
            MappingConfigManager.getInstance().loadMappings(configId, new OverlayErrorHandler(this, generation, 2));
        } else {
            // With no active config, the overlay is emptied and redrawn instead of loading
            // anything.
            this.mappingOverlay.nodes.clear();
            this.mappingOverlay.invalidate();
        }

        this.overlayManager.requestShow(OverlayType.MAPPING_OVERLAY);
    }

    public final void refreshMappingOverlay() {
        String configId = MappingConfigManager.getInstance().activeConfigId;

        // If no config is loaded, just clear the editor
        if (configId == null) {
            // Without an open editor there is nothing to clear, and pendingNodes is left as it is.
            if (this.mappingEditor != null) {
                this.mappingEditor.replaceNodes(new ArrayList<>());
                this.pendingNodes = new ArrayList<>();
            }
            return;
        }

        int generation = this.resetGeneration;
        MappingConfigManager.getInstance().loadMappings(configId, new OverlayErrorHandler(this, generation, 1));
    }

    public final void showAllOverlays() {
        OverlayWindowManager mgr = this.overlayManager;
        // A panel that hid the HUD gives back a plugin's bar (the plugin named by the prefix, "pubg"
        // or "general") on any game, started for it or not, as the loop below shows every plugin's bar.
        mgr.overlayHelper = prefix -> {
            for (BundleEntry entry : BundleRegistry.getInstance().bundles) {
                if (entry.getPluginName().startsWith(prefix)) {
                    return entry.getOverlayGroup() != null;
                }
            }
            return false;
        };

        // Nothing is shown unless LicenseSessionService reports support.
        LicenseSessionService.getInstance();
        if (!LicenseSessionService.isSupported()) {
            return;
        }
        BundleRegistry regManager = BundleRegistry.getInstance();
        // A copy of the bundle list is iterated, and one handler instance is shared by every
        // request built in this loop.
        List<BundleEntry> entries = new ArrayList<>(regManager.bundles);
        OverlayViewHandler handler = new OverlayViewHandler(this, 4);

        for (BundleEntry entry : entries) {
            OverlayGroup group = entry.getOverlayGroup();
            if (group == null) {
                continue;
            }
            for (HudTypeHolder config : group.getHolders()) {
                try {
                    OverlayType overlayType = config.getHudType();
                    // Only unregistered types get a new request, so repeated calls do not register
                    // the same overlay twice.
                    if (mgr.getOverlay(overlayType) == null) {
                        EnumSet flags;
                        switch (config.kind) {
                            case 0:
                                flags = EnumSet.noneOf(OverlayFlag.class);
                                break;
                            default:
                                flags = EnumSet.noneOf(OverlayFlag.class);
                                break;
                        }
                        OverlayRequestWithCallback request =
                                new OverlayRequestWithCallback(overlayType, flags, config, handler);
                        mgr.registerOverlay(request);
                    }
                    mgr.requestShow(overlayType);
                } catch (Exception e) {
                    Log.e(ECHO_TAG, "Failed to show overlay: " + e.getMessage(), e);
                }
            }
        }

        PointerOverlay.getInstance().flush();
    }

    public final void enqueueToast(String message) {
        synchronized (this.toastQueue) {
            this.toastQueue.add(message);
        }
        // If a toast is already showing, the message just waits in the queue for the current chain
        // to reach it.
        if (!this.toastShowing) {
            showNextToast();
        }
    }

    public final void showNextToast() {
        String message;
        synchronized (this.toastQueue) {
            // An empty queue ends the chain and clears the flag, so the next enqueueToast starts a
            // new one.
            if (this.toastQueue.isEmpty()) {
                this.toastShowing = false;
                return;
            }
            message = this.toastQueue.remove(0);
        }

        this.toastShowing = true;

        TextView toast = new TextView(this.service);
        toast.setText(message);
        toast.setTextColor(0xFFFFFFFF);
        toast.setTextSize(14);
        // Padding is given in dp. For example, at a density of 2.0 this is 32 px horizontally and
        // 20 px vertically.
        toast.setPadding(toPx(16), toPx(10), toPx(16), toPx(10));

        GradientDrawable bg = new GradientDrawable();
        bg.setColor(0xE6212121);
        bg.setCornerRadius(toPx(20));
        toast.setBackground(bg);

        WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
                        WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE |
                        WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN,
                PixelFormat.TRANSLUCENT
        );
        params.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        // With BOTTOM gravity, y is the offset upward from the bottom edge: 100 dp.
        params.y = toPx(100);

        try {
            this.windowManager.addView(toast, params);
            this.toastView = toast;
            toast.setAlpha(1f);
            // The toast stays up for 2000 ms before the scheduled task runs.
            this.mainHandler.postDelayed(new MainThreadTask(this, 21, toast), 2000);
        } catch (Exception e) {
            UiUtils.logError(e, new StringBuilder("Failed to show toast: "), ECHO_TAG);
            // A follow-up is scheduled after 100 ms even when the add fails, so toastShowing is
            // not left set with nothing pending.
            this.mainHandler.postDelayed(new OverlayRunnable(this, 6), 100);
        }
    }

    public boolean overlayEnabled;
    public final OverlayWindowManager overlayManager;
    public final WindowManager windowManager;
    public FloatingBall ballView;
    public FloatingMenuView settingsMenu;
    public TextView toastView;
    public KeyInputOverlay mappingEditor;
    public FloatingToolbar mappingToolbar;
    public final FloatingService service;

    public boolean editingMapping;
    public String editingConfigId;
    public boolean mappingOverlayAdded;
    public FloatingPanel configSwitch;
    public NavigationPanel advancedSettings;
    public boolean inputGrabbed;
    /** The keyboard passes through to the game (the menu's lock is off) instead of being grabbed. */
    public boolean pinned;
    /** The game package the service started the overlay session for (its bundle key). */
    public String sessionToken;
    public NodeView mappingOverlay;
    public MappingPanel nodeSettings;
    public WindowManager.LayoutParams mappingParams;
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    public ArrayList<BaseAction> pendingNodes;
    public final ArrayList<String> toastQueue = new ArrayList<>();
    public boolean toastShowing = false;
    public DragHost macroActionEditor;
    public ActionSequence macroActionNode;
    public RefreshOnChange macroActionState;
    public OverlayEditorView macroPositionEditor;
    /**
     * Incremented by every reset(). Async mapping loads compare their captured value against it.
     */
    public int resetGeneration;

    public OverlayController(FloatingService service) {
        // Instance is not kept
        new Handler(Looper.getMainLooper());
        this.service = service;
        this.windowManager = (WindowManager) service.getSystemService(Context.WINDOW_SERVICE);
        this.overlayManager = OverlayWindowManager.getInstance();
        // The overlay starts disabled unless the preference was saved as true.
        this.overlayEnabled = SettingsStore.getInstance().prefs.getBoolean("mapping_overlay_enabled", false);
    }

    /**
     * Copies a node by writing it out with BinaryWriter and building a new item from the parsed
     * bytes. Returns null for a null source, for bytes that do not parse, or on any exception.
     */
    public static BaseAction cloneNode(OverlayController ctrl, BaseAction source) {
        try {
            if (source != null) {
                BinaryWriter writer = new BinaryWriter(7);
                writer.beginObject();
                source.writeTo(writer);
                writer.end();
                byte[] bytes = writer.stream.toByteArray();
                JsonValue element = LayoutBehavior.readTag(bytes);
                if (element != null) {
                    return ConfigRegistry.getInstance().createItem(element);
                }
            }
            return null;
        } catch (Exception e) {
            Log.e(ECHO_TAG, "Failed to clone node", e);
            return null;
        }
    }

    /**
     * True when reset() has run since the generation was captured.
     */
    public static boolean isStaleGeneration(OverlayController ctrl, int generation) {
        return generation != ctrl.resetGeneration;
    }

    /**
     * The result is truncated, not rounded. For example, 1 dp at a density of 1.5 gives (int) 1.5
     * = 1 px.
     */
    public final int toPx(int dp) {
        float density = this.service.getResources().getDisplayMetrics().density;
        return (int) (dp * density);
    }
}
