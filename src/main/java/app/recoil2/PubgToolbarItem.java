package app.recoil2;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.EnumSet;

import app.layer.OverlayHandle;
import app.bridge.SettingsStore;
import app.editor.EditorRequest;
import app.menu.MenuContext;
import app.menu.MenuItem2;
import app.overlay.DraggableWindowView;
import app.overlay2.OverlayController;
import app.overlay2.OverlayFlag;
import app.overlay2.OverlayType;
import app.overlay2.OverlayViewHandler;
import app.overlay2.OverlayWindowManager;
import app.ui2.ActionClickListener2;
import app.ui2.BooleanCheck;
import app.ui2.ConfigPanelView;
import app.ui2.DirectionPad;
import app.ui2.DispatchHolder;
import app.ui2.DraggableLayout;
import app.ui2.NodeEditorView;
import app.ui2.OverlayUiTask;
import app.ui2.RecognitionToolbar;
import app.ui2.RecoilAdjustListener;
import app.ui2.ToolbarItemListener;
import app.ui2.ToolbarLayout;
import moe.heroman.eventtest.R;
import moe.heroman.eventtest.floatingservice.FloatingService;

/**
 * PubgToolbarItem — a ball-menu item of the PUBG plugin: 0 opens the RC pattern config panel,
 * 1 the recognition layout editor (a RecognitionToolbar over the screen), the twin of
 * GeneralMenuItem.
 */
public final class PubgToolbarItem implements MenuItem2 {
    public final PubgPlugin plugin;
    public final int type;
    public DraggableWindowView overlayView;

    public PubgToolbarItem(PubgPlugin plugin, int type) {
        this.plugin = plugin;
        this.type = type;
    }

    /** Closes the recognition layout editor. */
    public static void resetRecognitionControl(PubgToolbarItem item, MenuContext menuContext) {
        OverlayWindowManager manager = ((OverlayViewHandler) menuContext).controller.overlayManager;
        manager.requestToggle(OverlayType.PUBG_RECOGNITION_CONTROL);
        manager.unregisterOverlay(OverlayType.PUBG_RECOGNITION_CONTROL);
        item.overlayView = null;
    }

    @Override
    public void onAction(MenuContext menuContext) {
        OverlayController controller = ((OverlayViewHandler) menuContext).controller;
        OverlayWindowManager manager = controller.overlayManager;
        EnumSet<OverlayFlag> flags = EnumSet.of(OverlayFlag.HIDE_BALL, OverlayFlag.HIDE_HUD);
        manager.requestToggle(OverlayType.BALL_MENU);
        if (type == 0) {
            ConfigPanelView panel = new ConfigPanelView(controller.service);
            manager.registerOverlay(new EditorRequest(OverlayType.PUBG_PATTERN_CONFIG, flags,
                    new OverlayHandle(new OverlayUiTask(panel, 2), new OverlayUiTask(panel, 3),
                            new BooleanCheck(0, panel))));
            manager.requestShow(OverlayType.PUBG_PATTERN_CONFIG);
            panel.post(() -> panel.setMode(panel.tabMode));
            return;
        }
        if (overlayView == null) {
            overlayView = buildToolbar(controller, menuContext);
        }
        RecognitionToolbar toolbar = (RecognitionToolbar) overlayView;
        if (!toolbar.recognitionView.reload()) {
            FloatingService.instance.dispatchToController(plugin.context.getString(R.string.toast_load_regions_failed));
        }
        if (manager.getOverlay(OverlayType.PUBG_RECOGNITION_CONTROL) == null) {
            manager.registerOverlay(new EditorRequest(OverlayType.PUBG_RECOGNITION_CONTROL, flags,
                    new OverlayHandle(toolbar::attachToWindow, toolbar::detachFromWindow, toolbar::isAttached)));
        }
        manager.requestShow(OverlayType.PUBG_RECOGNITION_CONTROL);
    }

    /** The full-screen node editor with a draggable toolbar and D-pad on top. */
    private RecognitionToolbar buildToolbar(OverlayController controller, MenuContext menuContext) {
        Context context = controller.service;
        RecognitionToolbar toolbar = new RecognitionToolbar(context);
        NodeEditorView editor = new NodeEditorView(context);
        editor.backgroundPaint = new Paint();
        editor.backgroundPaint.setColor(Color.argb(40, 0, 0, 0));
        toolbar.recognitionView = editor;

        ToolbarLayout bar = new ToolbarLayout(context);
        GradientDrawable background = new GradientDrawable();
        background.setColor(Color.argb(230, 40, 40, 40));
        background.setCornerRadius(bar.dpToPx(12));
        bar.setBackground(background);
        bar.setPadding(bar.dpToPx(6), bar.dpToPx(4), bar.dpToPx(6), bar.dpToPx(4));
        // Open the config panel, close, default layout, save, then the D-pad switch.
        int[][] buttons = {{R.drawable.ic_settings, R.string.toolbar_settings}, {R.drawable.ic_cancel, R.string.cancel}, {R.drawable.ic_reset, R.string.clear},
                {R.drawable.ic_done, R.string.confirm_ok}, {R.drawable.ic_arrow_up, R.string.toolbar_dpad}};
        for (int i = 0; i < buttons.length; i++) {
            LinearLayout button = bar.createIconButton(context, buttons[i][0], context.getString(buttons[i][1]));
            button.setOnClickListener(new ActionClickListener2(bar, i));
            bar.addWithRightMargin(button, i < buttons.length - 1 ? bar.dpToPx(6) : 0);
            if (i == buttons.length - 1) {
                bar.dpadIcon = (ImageView) button.getChildAt(0);
            }
        }
        bar.setOnToolbarClickListener(new DispatchHolder(2, toolbar));
        toolbar.toolbarMenu = bar;

        DirectionPad pad = new DirectionPad(context);
        pad.setVisibility(View.GONE);
        toolbar.toolbarButtons = pad;
        RecoilAdjustListener adjust = new RecoilAdjustListener(toolbar);
        pad.setOnDirectionListener(adjust);
        editor.setOnNodeSelectionListener(adjust);

        DraggableLayout panel = new DraggableLayout(context, 1);
        panel.addView(bar);
        panel.addView(pad);
        FrameLayout.LayoutParams panelParams = new FrameLayout.LayoutParams(-2, -2);
        panelParams.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
        FrameLayout root = new FrameLayout(context);
        root.addView(editor, new FrameLayout.LayoutParams(-1, -1));
        root.addView(panel, panelParams);
        toolbar.addView(root, new FrameLayout.LayoutParams(-1, -1));

        WindowManager.LayoutParams params = new WindowManager.LayoutParams(-1, -1,
                WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                        | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS, PixelFormat.TRANSLUCENT);
        params.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
        params.gravity = Gravity.TOP | Gravity.START;
        toolbar.setLayoutParams(params);
        toolbar.setWindowManager(controller.windowManager);
        toolbar.setOnToolbarActionListener(new ToolbarItemListener(this, menuContext));
        return toolbar;
    }

    @Override
    public int getIconRes() {
        return type == 0 ? R.drawable.ic_recoil : R.drawable.ic_recognition;
    }

    @Override
    public String getTitle() {
        return plugin.context.getString(type == 0 ? R.string.menu_pubg_pattern : R.string.menu_pubg_recognition);
    }

    @Override
    public boolean isVisible() {
        return type != 0 || SettingsStore.getInstance().prefs.getBoolean("pubg_recoil_enabled", true);
    }
}
