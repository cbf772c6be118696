/*
 * Menu entry whose type picks one of two actions. Type 0 opens a recoil pattern configuration
 * panel, and any other type opens a full-screen graph editor for recognition. Each branch first
 * checks a settings flag and only sends a toast when that flag is off. Otherwise it toggles the
 * ball menu and lazily builds the floating view, which is cached and reused on later actions. The
 * panel is then registered with the overlay window manager as an EditorRequest under its overlay
 * type and shown. Icon, title and visibility follow the same type split and the same settings
 * flags.
 */
package app.recoil;

import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import java.util.EnumSet;

import app.layer.OverlayHandle;
import app.bridge.SettingsStore;
import common.Logger2;
import app.editor.EditorRequest;
import app.menu.MenuContext;
import app.menu.MenuItem2;
import app.overlay2.OverlayController;
import app.overlay2.OverlayFlag;
import app.overlay2.OverlayType;
import app.overlay2.OverlayViewHandler;
import app.overlay2.OverlayWindowManager;
import app.overlay3.ButtonClickListener2;
import app.ui2.DirectionPad;
import app.overlay3.FloatingPanelView;
import app.overlay3.GraphEditorView;
import app.overlay3.NodeGraphView;
import app.overlay3.PanelBuilderTask;
import app.overlay3.ToolbarView;
import app.plugin.BundleEntry;
import app.task.TaskHolder;
import app.ui2.ToolbarItemListener;
import app.ui2.BooleanCheck;
import app.ui2.DraggableLayout;
import moe.heroman.eventtest.R;
import moe.heroman.eventtest.floatingservice.FloatingService;

public final class GeneralMenuItem implements MenuItem2 {
    public final int type;
    public final GeneralPlugin plugin;
    /**
     * Lazily built panel: a FloatingPanelView for type 0 and a GraphEditorView otherwise. It is
     * kept across actions, and deactivate clears it so the next action builds a new one.
     */
    public FrameLayout floatingView;

    public GeneralMenuItem(GeneralPlugin plugin, int type) {
        this.type = type;
        this.plugin = plugin;
    }

    /**
     * Toggles and then unregisters the recognition overlay and drops the cached view. The menu
     * context must be an OverlayViewHandler, or the cast throws.
     */
    public static void deactivate(GeneralMenuItem item, MenuContext menuContext) {
        OverlayViewHandler notifier = (OverlayViewHandler) menuContext;
        notifier.controller.overlayManager.requestToggle(OverlayType.GENERAL_RECOGNITION_CONTROL);
        notifier.controller.overlayManager.unregisterOverlay(OverlayType.GENERAL_RECOGNITION_CONTROL);
        item.floatingView = null;
    }

    @Override
    public final void onAction(MenuContext menuContext) {
        switch (type) {
            case 0:
                // Recoil must be enabled in settings; otherwise only a toast is dispatched and
                // nothing is shown.
                if (!SettingsStore.getInstance().isRecoilEnabled()) {
                    FloatingService.instance.dispatchToController(plugin.owner.context.getString(R.string.toast_enable_recoil));
                } else {
                    OverlayViewHandler notifier = (OverlayViewHandler) menuContext;
                    notifier.controller.overlayManager.requestToggle(OverlayType.BALL_MENU);
                    if (floatingView == null) {
                        FloatingService ctx = notifier.controller.service;
                        floatingView = new FloatingPanelView(ctx);
                    }
                    ((FloatingPanelView) floatingView).setOnConfigChangedListener(new CallbackHolder(14, this));
                    ((FloatingPanelView) floatingView).setOnCloseListener(new Logger2(7));
                    FloatingPanelView view = (FloatingPanelView) floatingView;
                    OverlayWindowManager manager = OverlayWindowManager.getInstance();
                    // These flags ask the window manager to hide the ball and the HUD while this
                    // panel is up.
                    EnumSet flags = EnumSet.of(OverlayFlag.HIDE_BALL, OverlayFlag.HIDE_HUD);
                    PanelBuilderTask sita = new PanelBuilderTask(view, 4);
                    PanelBuilderTask sitb = new PanelBuilderTask(view, 5);
                    BooleanCheck sitc = new BooleanCheck(2, view);
                    OverlayHandle sit = new OverlayHandle(sita, sitb, sitc);
                    // The request is registered on every action in this branch, whereas the
                    // recognition branch registers only when no overlay of its type exists yet.
                    manager.registerOverlay(new EditorRequest(OverlayType.GENERAL_PATTERN_CONFIG, flags, sit));
                    // Showing, category population and the posted build step run in this order;
                    // any exception from them is printed and not rethrown.
                    try {
                        OverlayWindowManager.getInstance().requestShow(OverlayType.GENERAL_PATTERN_CONFIG);
                        view.populateCategories();
                        // Posting queues this build step on the view's message queue, so it runs
                        // after the show and population above.
                        view.post(new PanelBuilderTask(view, 6));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                return;
            default:
                BundleEntry owner = plugin.owner;
                // Recognition counts as disabled when the preference is absent.
                if (!SettingsStore.getInstance().prefs.getBoolean("general_recognition_enabled", false)) {
                    FloatingService.instance.dispatchToController(owner.context.getString(R.string.toast_enable_general_recognition));
                } else {
                    OverlayViewHandler actionRunner = (OverlayViewHandler) menuContext;
                    actionRunner.controller.overlayManager.requestToggle(OverlayType.BALL_MENU);
                    // Built only once: a full-size canvas with a top-centered draggable panel
                    // above it, holding the toolbar and the direction pad.
                    if (floatingView == null) {
                        OverlayController manager = actionRunner.controller;
                        GraphEditorView editor = new GraphEditorView(manager.service);
                        editor.modified = true;
                        editor.setDraggable(false);
                        FrameLayout root = new FrameLayout(manager.service);
                        NodeGraphView canvas = new NodeGraphView(manager.service);
                        editor.canvasView = canvas;
                        // -1 is MATCH_PARENT, so the canvas fills the root.
                        FrameLayout.LayoutParams canvasLp = new FrameLayout.LayoutParams(-1, -1);
                        DraggableLayout panel = new DraggableLayout(manager.service, 1);
                        ToolbarView toolbar = new ToolbarView(manager.service);
                        toolbar.setOrientation(LinearLayout.HORIZONTAL);
                        toolbar.setElevation(25.0f);
                        // Padding is 6dp horizontally and 4dp vertically, converted to pixels by
                        // the toolbar.
                        int hp = toolbar.dp(6);
                        int vp = toolbar.dp(4);
                        toolbar.setPadding(hp, vp, hp, vp);
                        GradientDrawable bg = new GradientDrawable();
                        toolbar.background = bg;
                        int baseColor = ContextCompat.getColor(toolbar.getContext(), R.color.overlay_surface);
                        // Keeps the surface color's RGB but sets alpha to 230 of 255, so the
                        // toolbar is slightly see-through.
                        bg.setColor(Color.argb(230, Color.red(baseColor), Color.green(baseColor), Color.blue(baseColor)));
                        toolbar.cornerRadius = toolbar.dp(12);
                        toolbar.applyCorners(true);
                        toolbar.setBackground(bg);
                        int gap = toolbar.dp(6);
                        // The four standard buttons get listener indices 0 to 3 in the order
                        // settings, cancel, clear, confirm; the direction-pad button below gets 4.
                        LinearLayout upBtn = toolbar.createButton(manager.service, R.drawable.ic_settings, toolbar.getResources().getString(R.string.toolbar_settings));
                        upBtn.setOnClickListener(new ButtonClickListener2(toolbar, 0));
                        toolbar.addWithMargin(upBtn, gap);
                        LinearLayout downBtn = toolbar.createButton(manager.service, R.drawable.ic_cancel, toolbar.getResources().getString(R.string.cancel));
                        downBtn.setOnClickListener(new ButtonClickListener2(toolbar, 1));
                        toolbar.addWithMargin(downBtn, gap);
                        LinearLayout leftBtn = toolbar.createButton(manager.service, R.drawable.ic_reset, toolbar.getResources().getString(R.string.clear));
                        leftBtn.setOnClickListener(new ButtonClickListener2(toolbar, 2));
                        toolbar.addWithMargin(leftBtn, gap);
                        LinearLayout rightBtn = toolbar.createButton(manager.service, R.drawable.ic_done, toolbar.getResources().getString(R.string.confirm_ok));
                        rightBtn.setOnClickListener(new ButtonClickListener2(toolbar, 3));
                        toolbar.addWithMargin(rightBtn, gap);
                        // The direction-pad button is built by hand as a vertical stack: a 28dp
                        // icon stored in toolbar.dpadIcon above a small white label.
                        String idLabel = toolbar.getResources().getString(R.string.toolbar_dpad);
                        LinearLayout iconBtn = new LinearLayout(manager.service);
                        iconBtn.setOrientation(LinearLayout.VERTICAL);
                        iconBtn.setClickable(true);
                        iconBtn.setFocusable(true);
                        iconBtn.setPadding(toolbar.dp(4), toolbar.dp(4), toolbar.dp(4), toolbar.dp(4));
                        iconBtn.setGravity(Gravity.CENTER_HORIZONTAL);
                        int iconSize = toolbar.dp(28);
                        toolbar.dpadIcon = new ImageView(manager.service);
                        toolbar.dpadIcon.setImageResource(R.drawable.ic_arrow_up);
                        toolbar.dpadIcon.setColorFilter(ContextCompat.getColor(manager.service, R.color.icon_tint));
                        toolbar.dpadIcon.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                        LinearLayout.LayoutParams iconLp = new LinearLayout.LayoutParams(iconSize, iconSize);
                        toolbar.dpadIcon.setLayoutParams(iconLp);
                        TextView idLabelView = new TextView(manager.service);
                        idLabelView.setText(idLabel);
                        idLabelView.setTextColor(Color.WHITE);
                        idLabelView.setTextSize(11.0f);
                        idLabelView.setPadding(0, toolbar.dp(3), 0, 0);
                        iconBtn.addView(toolbar.dpadIcon);
                        iconBtn.addView(idLabelView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                        // Reads the theme's selectableItemBackground and recycles the TypedArray
                        // right after. An id of 0 means the theme gives none, and then no
                        // background is set.
                        TypedArray ta = manager.service.obtainStyledAttributes(new int[]{android.R.attr.selectableItemBackground});
                        int bgRes = ta.getResourceId(0, 0);
                        ta.recycle();
                        if (bgRes != 0) iconBtn.setBackgroundResource(bgRes);
                        iconBtn.setOnClickListener(new ButtonClickListener2(toolbar, 4));
                        // Added with zero margin, unlike the four buttons before it, which use the
                        // 6dp gap.
                        toolbar.addWithMargin(iconBtn, 0);
                        editor.historyManager = toolbar;
                        toolbar.setOnToolbarClickListener(new TaskHolder(26, editor));
                        DirectionPad dpad = new DirectionPad(manager.service);
                        editor.selection = dpad;
                        // Two separate DirectionNudger instances handle the pad's direction events
                        // and the canvas's selection events, and both act on the same editor.
                        dpad.setOnDirectionListener(new DirectionNudger(editor));
                        canvas.setOnNodeSelectionListener(new DirectionNudger(editor));
                        panel.addView(toolbar, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                        panel.addView(dpad, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                        // -2 is WRAP_CONTENT, so the panel takes only its children's size.
                        FrameLayout.LayoutParams panelLp = new FrameLayout.LayoutParams(-2, -2);
                        panelLp.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
                        // The canvas is added before the panel, so the frame draws the panel on
                        // top of it.
                        root.addView(canvas, canvasLp);
                        root.addView(panel, panelLp);
                        editor.addView(root, new FrameLayout.LayoutParams(-1, -1));
                        floatingView = editor;
                        // Full-screen translucent overlay window. It is not focusable, so key
                        // input stays with the window behind, and it may extend past the screen's
                        // limits.
                        WindowManager.LayoutParams wlp = new WindowManager.LayoutParams(-1, -1, WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS, PixelFormat.TRANSLUCENT);
                        wlp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
                        // On Android R and later, fitting no inset types keeps the window from
                        // being shrunk for system bars.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                            wlp.setFitInsetsTypes(0);
                        }
                        wlp.gravity = Gravity.TOP | Gravity.START;
                        wlp.x = 0;
                        wlp.y = 0;
                        ((GraphEditorView) floatingView).setLayoutParams(wlp);
                        ((GraphEditorView) floatingView).setWindowManager(manager.windowManager);
                        ((GraphEditorView) floatingView).setOnToolbarActionListener(new ToolbarItemListener(
                                GeneralMenuItem.this, actionRunner));
                    }
                    // Runs on every action, also for a reused editor; a false result only sends a
                    // toast, and the editor is still shown.
                    if (!((GraphEditorView) floatingView).saveCurrentBundle()) {
                        FloatingService.instance.dispatchToController(owner.context.getString(R.string.toast_load_regions_failed));
                    }
                    OverlayWindowManager manager = actionRunner.controller.overlayManager;
                    // Registers only when the manager has no overlay of this type, so reopening
                    // reuses the existing registration until deactivate removes it.
                    if (manager.getOverlay(OverlayType.GENERAL_RECOGNITION_CONTROL) == null) {
                        EnumSet flags = EnumSet.of(OverlayFlag.HIDE_BALL, OverlayFlag.HIDE_HUD);
                        manager.registerOverlay(new EditorRequest(OverlayType.GENERAL_RECOGNITION_CONTROL, flags, (GraphEditorView) floatingView));
                    }
                    manager.requestShow(OverlayType.GENERAL_RECOGNITION_CONTROL);
                }
                return;
        }
    }

        @Override
        public final int getIconRes() {
            switch (type) {
                case 0:
                    return R.drawable.ic_recoil;
                default:
                    return R.drawable.ic_recognition;
            }
        }

        @Override
        public final String getTitle() {
            switch (type) {
                case 0:
                    return plugin.owner.context.getString(R.string.general_recoil_title);
                default:
                    return plugin.owner.context.getString(R.string.general_recognition_title);
            }
        }

        /**
         * Uses the same settings checks as onAction, so an item shown as visible passes its own
         * enable check at that moment.
         */
        @Override
        public final boolean isVisible() {
            switch (type) {
                case 0:
                    return SettingsStore.getInstance().isRecoilEnabled();
                default:
                    return SettingsStore.getInstance().prefs.getBoolean("general_recognition_enabled", false);
            }
        }
}
