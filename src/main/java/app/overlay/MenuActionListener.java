/*
 * Handles taps on the floating menu's fixed cells by driving the OverlayController that is set as
 * the menu's listener. Each action does nothing if no listener is set and otherwise casts it, so
 * the listener must be an OverlayController. Actions 0 to 2 toggle the ball menu, build their
 * window the first time, register it with the overlay manager under its OverlayType with flags
 * hiding the ball and HUD, and request it shown; action 1 first requires an active mapping config.
 * Action 3 and the default action flip a controller flag, persist it or pass it on, and relabel
 * the menu cell through FloatingMenuView's update methods.
 */
package app.overlay;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.appcompat.view.ContextThemeWrapper;
import androidx.core.content.ContextCompat;

import app.layer.OverlayHandle;
import app.bridge.AppBridgeHelper;
import app.bridge.SettingsStore;
import app.overlay2.OverlayDelegate;
import app.overlay2.OverlayController;
import app.overlay2.OverlayFlag;
import app.overlay2.OverlayRunnable;
import app.overlay2.OverlayType;
import app.overlay2.OverlayViewHandler;
import app.overlay2.OverlayVisibilityCheck;
import app.recoil.CallbackHolder;
import app.settings.MouseSettingsPage;
import app.ui2.OnConfigChangedListener;
import app.editor.EditorRequest;

import java.util.EnumSet;

import moe.heroman.eventtest.R;

/**
 * Menu item click listener:
 * 0 config switch panel
 * 1 mapping editor
 * 2 advanced settings
 * 3 mapping overlay toggle
 * 4 keyboard grab toggle
 */
public final class MenuActionListener implements View.OnClickListener {
  public final FloatingMenuView menuView;
  /**
   * Selects the branch in onClick. Any value other than 0 to 3 takes the default branch, the
   * keyboard grab toggle.
   */
  public final int action;

  public MenuActionListener(FloatingMenuView menuView, int action) {
    this.menuView = menuView;
    this.action = action;
  }

  @Override
  public final void onClick(View v) {
    switch (action) {
      case 0: {
        MenuListener listener = menuView.menuListener;
        if (listener != null) {
          OverlayController controller = (OverlayController) listener;
          // The ball menu is toggled before the panel's show request, on every click.
          controller.overlayManager.requestToggle(OverlayType.BALL_MENU);
          FloatingPanel cfgSwitch = controller.configSwitch;
          // The config switch panel is built and registered only once. Later clicks reuse the same
          // instance and only issue the show request below.
          boolean creating = cfgSwitch == null;
          OverlayType type = OverlayType.CONFIG_SWITCH;
          if (creating) {
            // Built directly on the service context, whereas the editor and settings windows wrap
            // it in Theme_TheRock.
            FloatingPanel fp = new FloatingPanel(controller.service);
            controller.configSwitch = fp;
            // OverlayDelegate receives the panel's close event, so closing goes back through the
            // controller.
            fp.setOnCloseListener(new OverlayDelegate(controller));
            // This panel needs no change callback of its own.
            controller.configSwitch.setOnConfigChangedListener(new OnConfigChangedListener() {});
            // Registration happens only on this creating path. It links the type to the two hide
            // flags and to an OverlayHandle built from OverlayRunnable codes 2 and 3 and
            // OverlayVisibilityCheck code 1.
            controller.overlayManager.registerOverlay(new EditorRequest(
                type,
                EnumSet.of(OverlayFlag.HIDE_BALL, OverlayFlag.HIDE_HUD),
                new OverlayHandle(
                    new OverlayRunnable(controller, 2),
                    new OverlayRunnable(controller, 3),
                    new OverlayVisibilityCheck(controller, 1))));
          }
          // Runs on every click, whether the panel was just built or reused.
          controller.overlayManager.requestShow(type);
        }
        break;
      }
      case 1: {
        MenuListener listener = menuView.menuListener;
        if (listener != null) {
          OverlayController controller = (OverlayController) listener;
          Context context = controller.service;
          // A null activeConfigId means no mapping config is active. The editor is then not
          // opened: a toast is queued and the branch exits before the ball menu is touched.
          boolean hasConfig = MappingConfigManager.getInstance().activeConfigId != null;
          if (!hasConfig) {
            controller.enqueueToast(context.getString(R.string.toast_no_config));
            break;
          }
          controller.overlayManager.requestToggle(OverlayType.BALL_MENU);
          // The mapping overlay is toggled only to take it away, so a hidden one stays hidden.
          if (controller.overlayManager.visibleSet.contains(OverlayType.MAPPING_OVERLAY)) {
            controller.overlayManager.requestToggle(OverlayType.MAPPING_OVERLAY);
          }
          OverlayType editorType = OverlayType.MAPPING_EDITOR;
          OverlayType toolbarType = OverlayType.MAPPING_TOOLBAR;
          // The editor and toolbar are rebuilt together if either is missing, so the two stay a
          // matched pair bound to the same ContextThemeWrapper.
          if (controller.mappingEditor == null || controller.mappingToolbar == null) {
            WindowManager wm = controller.windowManager;
            ContextThemeWrapper hostActivity = new ContextThemeWrapper(context, R.style.Theme_TheRock);
            // Full-screen host for the editor, unlocked and not draggable, with a translucent tint
            // behind the graph.
            KeyInputOverlay overlay = new KeyInputOverlay(hostActivity);
            overlay.locked = false;
            overlay.setDraggable(false);
            overlay.setBackgroundColor(0x3A000000);
            // The graph view's flags, node list, paints and gesture detector are all set directly
            // from here before it is added to the host. Every Paint field it uses therefore gets a
            // value in this block.
            MindMapView view = new MindMapView(hostActivity);
            view.locked = false;
            view.isDraggingCallout = false;
            view.isDraggingTopic = false;
            view.resizeMode = 0;
            view.pointDragMode = 0;
            // Makes sure the view's onDraw is called.
            view.setWillNotDraw(false);
            view.nodes = new java.util.ArrayList<>();
            view.fillPaint = new android.graphics.Paint();
            view.fillPaint.setAntiAlias(true);
            view.fillPaint.setColor(android.graphics.Color.argb(120, 0, 0, 0));
            view.fillPaint.setStyle(android.graphics.Paint.Style.FILL);
            view.borderPaint = new android.graphics.Paint();
            view.borderPaint.setAntiAlias(true);
            view.borderPaint.setColor(android.graphics.Color.argb(150, 68, 214, 44));
            view.borderPaint.setStyle(android.graphics.Paint.Style.STROKE);
            view.borderPaint.setStrokeWidth(view.dpToPx(2));
            view.selectedBorderPaint = new android.graphics.Paint();
            view.selectedBorderPaint.setAntiAlias(true);
            // Green paints at different opacities mark borders, links, handles and guides. The
            // selected border is more opaque and 3dp wide against 2dp, so the selected node stands
            // out.
            view.selectedBorderPaint.setColor(android.graphics.Color.argb(200, 68, 214, 44));
            view.selectedBorderPaint.setStyle(android.graphics.Paint.Style.STROKE);
            view.selectedBorderPaint.setStrokeWidth(view.dpToPx(3));
            view.labelPaint = new android.graphics.Paint();
            view.labelPaint.setAntiAlias(true);
            view.labelPaint.setColor(android.graphics.Color.WHITE);
            view.labelPaint.setTextSize(view.dpToPx(14));
            view.labelPaint.setTextAlign(android.graphics.Paint.Align.CENTER);
            view.textPaint = new android.graphics.Paint();
            view.textPaint.setAntiAlias(true);
            view.textPaint.setColor(android.graphics.Color.WHITE);
            view.textPaint.setTextSize(view.dpToPx(10));
            view.textPaint.setTextAlign(android.graphics.Paint.Align.CENTER);
            view.shadowPaint = new android.graphics.Paint();
            view.shadowPaint.setAntiAlias(true);
            view.shadowPaint.setColor(android.graphics.Color.WHITE);
            view.shadowPaint.setStyle(android.graphics.Paint.Style.STROKE);
            view.shadowPaint.setStrokeWidth(view.dpToPx(2));
            view.closeButtonPaint = new android.graphics.Paint();
            view.closeButtonPaint.setAntiAlias(true);
            // Close button: a mostly opaque red fill with bold white 16dp text centred on it.
            view.closeButtonPaint.setColor(android.graphics.Color.argb(200, 255, 50, 50));
            view.closeButtonPaint.setStyle(android.graphics.Paint.Style.FILL);
            view.closeTextPaint = new android.graphics.Paint();
            view.closeTextPaint.setAntiAlias(true);
            view.closeTextPaint.setColor(android.graphics.Color.WHITE);
            view.closeTextPaint.setTextSize(view.dpToPx(16));
            view.closeTextPaint.setTextAlign(android.graphics.Paint.Align.CENTER);
            view.closeTextPaint.setTypeface(android.graphics.Typeface.DEFAULT_BOLD);
            view.handleFillPaint = new android.graphics.Paint();
            view.handleFillPaint.setAntiAlias(true);
            view.handleFillPaint.setColor(-1);
            view.handleFillPaint.setStyle(android.graphics.Paint.Style.FILL);
            view.handleStrokePaint = new android.graphics.Paint();
            view.handleStrokePaint.setAntiAlias(true);
            view.handleStrokePaint.setColor(android.graphics.Color.BLACK);
            view.handleStrokePaint.setStyle(android.graphics.Paint.Style.STROKE);
            view.handleStrokePaint.setStrokeWidth(view.dpToPx(1));
            view.groupFillPaint = new android.graphics.Paint();
            view.groupFillPaint.setAntiAlias(true);
            view.groupFillPaint.setColor(android.graphics.Color.argb(120, 90, 90, 90));
            view.groupFillPaint.setStyle(android.graphics.Paint.Style.FILL);
            view.linkPaint = new android.graphics.Paint();
            view.linkPaint.setAntiAlias(true);
            view.linkPaint.setColor(android.graphics.Color.argb(180, 68, 214, 44));
            view.linkPaint.setStyle(android.graphics.Paint.Style.STROKE);
            view.linkPaint.setStrokeWidth(view.dpToPx(2));
            view.endHandlePaint = new android.graphics.Paint();
            view.endHandlePaint.setAntiAlias(true);
            view.endHandlePaint.setColor(android.graphics.Color.argb(150, 68, 214, 44));
            view.endHandlePaint.setStyle(android.graphics.Paint.Style.FILL);
            view.endTextPaint = new android.graphics.Paint();
            view.endTextPaint.setAntiAlias(true);
            view.endTextPaint.setColor(-1);
            view.endTextPaint.setTextSize(view.dpToPx(10));
            view.endTextPaint.setTextAlign(android.graphics.Paint.Align.CENTER);
            view.groupLinePaint = new android.graphics.Paint();
            view.groupLinePaint.setAntiAlias(true);
            view.groupLinePaint.setColor(android.graphics.Color.argb(150, 68, 214, 44));
            view.groupLinePaint.setStyle(android.graphics.Paint.Style.STROKE);
            view.groupLinePaint.setStrokeWidth(view.dpToPx(2));
            view.knobPaint = new android.graphics.Paint();
            view.knobPaint.setAntiAlias(true);
            view.knobPaint.setColor(android.graphics.Color.argb(220, 68, 214, 44));
            view.knobPaint.setStyle(android.graphics.Paint.Style.STROKE);
            view.knobPaint.setStrokeWidth(view.dpToPx(4));
            view.guidePaint = new android.graphics.Paint();
            view.guidePaint.setAntiAlias(true);
            view.guidePaint.setColor(android.graphics.Color.argb(200, 68, 214, 44));
            view.guidePaint.setStyle(android.graphics.Paint.Style.STROKE);
            view.guidePaint.setStrokeWidth(view.dpToPx(1));
            // Uses the themed context and hands touch gestures to an OverlayGestureListener bound
            // to this view.
            view.gestureDetector = new android.view.GestureDetector(hostActivity, new OverlayGestureListener(view));
            overlay.graphView = view;
            view.setLayoutParams(new android.widget.FrameLayout.LayoutParams(-1, -1));
            // Node double-clicks on the graph view go to the host overlay through CallbackHolder
            // code 3. The host's own double-click listener is set to OverlayDelegate further down.
            view.setOnNodeDoubleClickListener(new CallbackHolder(3, overlay));
            overlay.addView(view);
            controller.mappingEditor = overlay;
            // Width and height of -1 are MATCH_PARENT, so the editor covers the whole screen as an
            // application overlay window.
            WindowManager.LayoutParams wmParams = new WindowManager.LayoutParams(
                -1, -1, WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY, 808, -3);
            // Lets the window extend into short-edge cutouts. On API 30 and later it also clears
            // the fit-insets types, so the window is not inset by system bars and its top-left
            // origin is the screen's corner.
            wmParams.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            if (Build.VERSION.SDK_INT >= 30) {
              wmParams.setFitInsetsTypes(0);
            }
            wmParams.gravity = Gravity.TOP | Gravity.START;
            wmParams.x = 0;
            wmParams.y = 0;
            controller.mappingEditor.setLayoutParams(wmParams);
            controller.mappingEditor.setWindowManager(wm);
            // Unlike the menu, the toolbar uses the base-class drag and is kept on screen;
            // touchSlop3 is read from the same themed context.
            FloatingToolbar toolbar = new FloatingToolbar(hostActivity);
            toolbar.positioned = false;
            toolbar.moved = false;
            toolbar.setDraggable(true);
            toolbar.setBoundaryMode(BoundaryMode.KEEP_IN_SCREEN);
            toolbar.setElevation(25.0F);
            toolbar.touchSlop3 = ViewConfiguration.get(hostActivity).getScaledTouchSlop();
            LinearLayout layout = new LinearLayout(hostActivity);
            layout.setOrientation(LinearLayout.HORIZONTAL);
            int padH = toolbar.dp(6);
            int padV = toolbar.dp(4);
            layout.setPadding(padH, padV, padH, padV);
            layout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            GradientDrawable bg = new GradientDrawable();
            int surface = ContextCompat.getColor(hostActivity, R.color.overlay_surface);
            // Same translucent rounded surface as the floating menu: alpha 230 of 255 with a 12dp
            // corner radius.
            bg.setColor(android.graphics.Color.argb(230, Color.red(surface), android.graphics.Color.green(surface), android.graphics.Color.blue(surface)));
            bg.setCornerRadius(toolbar.dp(12));
            layout.setBackground(bg);
            int margin = toolbar.dp(6);
            // Five buttons map to ToolbarClickListener codes 0 to 4, in the order cancel, add,
            // reset, lock and save. The save button is last and gets no right margin.
            LinearLayout cancel = toolbar.createButton(hostActivity, "取消", R.drawable.ic_cancel);
            cancel.setOnClickListener(new ToolbarClickListener(toolbar, 0));
            FloatingToolbar.addViewWithMargin(layout, cancel, margin);
            LinearLayout add = toolbar.createButton(hostActivity, "添加", R.drawable.ic_add);
            add.setOnClickListener(new ToolbarClickListener(toolbar, 1));
            FloatingToolbar.addViewWithMargin(layout, add, margin);
            LinearLayout reset = toolbar.createButton(hostActivity, "重置", R.drawable.ic_reset);
            reset.setOnClickListener(new ToolbarClickListener(toolbar, 2));
            FloatingToolbar.addViewWithMargin(layout, reset, margin);
            LinearLayout lock = toolbar.createButton(hostActivity, "锁定", R.drawable.ic_lock);
            // Kept so the toolbar can restyle the lock button later through updateLockView.
            toolbar.lockLayout = lock;
            lock.setOnClickListener(new ToolbarClickListener(toolbar, 3));
            FloatingToolbar.addViewWithMargin(layout, lock, margin);
            LinearLayout done = toolbar.createButton(hostActivity, "保存", R.drawable.ic_done);
            done.setOnClickListener(new ToolbarClickListener(toolbar, 4));
            FloatingToolbar.addViewWithMargin(layout, done, 0);
            toolbar.addView(layout, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            controller.mappingToolbar = toolbar;
            WindowManager.LayoutParams tbParams = DraggableWindowView.createLayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            tbParams.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            if (Build.VERSION.SDK_INT >= 30) {
              tbParams.setFitInsetsTypes(0);
            }
            // Toolbar is pinned top-centre at y 0, using the same cutout and inset settings as the
            // editor.
            tbParams.gravity = Gravity.TOP | Gravity.CENTER;
            tbParams.y = 0;
            controller.mappingToolbar.setLayoutParams(tbParams);
            controller.mappingToolbar.setWindowManager(wm);
            // Toolbar clicks go to the controller through OverlayViewHandler code 2, and the
            // editor registration below uses code 3.
            controller.mappingToolbar.setOnToolbarClickListener(new OverlayViewHandler(controller, 2));
            controller.mappingEditor.setOnNodeDoubleClickListener(new OverlayDelegate(controller));
            // On the building path the mapping overlay is refreshed and shown right away. When
            // both windows already exist, only the refresh runs.
            controller.refreshMappingOverlay();
            controller.showMappingOverlay();
            // Only the editor carries the hide flags. The toolbar is registered without flags,
            // with the toolbar view itself as its handler.
            controller.overlayManager.registerOverlay(new EditorRequest(
                editorType,
                EnumSet.of(OverlayFlag.HIDE_BALL, OverlayFlag.HIDE_HUD),
                new OverlayViewHandler(controller, 3)));
            controller.overlayManager.registerOverlay(new EditorRequest(toolbarType, controller.mappingToolbar));
          } else {
            controller.refreshMappingOverlay();
          }
          // Every open starts unlocked: both the editor and the toolbar's lock view are reset,
          // whether they were just built or reused.
          KeyInputOverlay editor = controller.mappingEditor;
          if (editor != null) {
            editor.setLocked(false);
          }
          FloatingToolbar tbar = controller.mappingToolbar;
          if (tbar != null) {
            tbar.updateLockView(false);
          }
          // The editor's show request is issued before the toolbar's.
          controller.overlayManager.requestShow(editorType);
          controller.mappingEditor.getClass();
          controller.overlayManager.requestShow(toolbarType);
        }
        break;
      }
      case 2: {
        MenuListener listener = menuView.menuListener;
        if (listener != null) {
          OverlayController controller = (OverlayController) listener;
          controller.overlayManager.requestToggle(OverlayType.BALL_MENU);
          NavigationPanel nav = controller.advancedSettings;
          boolean creating = nav == null;
          OverlayType type = OverlayType.ADVANCED_SETTINGS;
          if (creating) {
            Context ctx = controller.service;
            // Built once, with a themed context, top-start gravity and wrap-content size. The
            // panel itself is registered as the handler, and OverlayDelegate receives its close
            // event.
            nav = new NavigationPanel(new ContextThemeWrapper(ctx, R.style.Theme_TheRock));
            controller.advancedSettings = nav;
            WindowManager.LayoutParams params = DraggableWindowView.createLayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.gravity = Gravity.TOP | Gravity.START;
            controller.advancedSettings.setLayoutParams(params);
            controller.advancedSettings.setWindowManager(controller.windowManager);
            controller.advancedSettings.setOnCloseListener(new OverlayDelegate(controller));
            controller.overlayManager.registerOverlay(new EditorRequest(
                type,
                EnumSet.of(OverlayFlag.HIDE_BALL, OverlayFlag.HIDE_HUD),
                controller.advancedSettings));
          }
          // The stack is cleared on every open, so the panel always starts on the mouse settings
          // page even if an earlier visit navigated deeper.
          nav.stack.clear();
          nav.pushScreen(new MouseSettingsPage(nav.getContext()));
          controller.overlayManager.requestShow(type);
        }
        break;
      }
      case 3: {
        MenuListener listener = menuView.menuListener;
        if (listener != null) {
          OverlayController controller = (OverlayController) listener;
          // The flipped value is saved right away under mapping_overlay_enabled with apply(),
          // which writes asynchronously. The menu's toggle cell then shows the new state.
          controller.overlayEnabled = !controller.overlayEnabled;
          SharedPreferences prefs = SettingsStore.getInstance().prefs;
          prefs.edit().putBoolean("mapping_overlay_enabled", controller.overlayEnabled).apply();
          FloatingMenuView menu = controller.settingsMenu;
          if (menu != null) {
            menu.updateToggleLabel(controller.overlayEnabled);
          }
          // Turning the overlay on refreshes the mapping only while the editor is not showing.
          // Turning it off toggles the mapping overlay.
          if (controller.overlayEnabled) {
            OverlayType type = OverlayType.MAPPING_EDITOR;
            if (!controller.overlayManager.visibleSet.contains(type)) {
              controller.refreshMapping();
            }
          } else {
            controller.overlayManager.requestToggle(OverlayType.MAPPING_OVERLAY);
          }
        }
        break;
      }
      default: {
        MenuListener listener = menuView.menuListener;
        if (listener != null) {
          OverlayController controller = (OverlayController) listener;
          // pinned flips on every tap, but the native keyboard grab changes only while
          // inputGrabbed is set. The grab is the inverse of pinned: pinned true sends false.
          controller.pinned = !controller.pinned;
          if (controller.inputGrabbed) {
            try {
              AppBridgeHelper.getInstance().nativeBinder.setGrabbingKeyboardEvent(!controller.pinned);
            } catch (Exception ex) {
              ex.printStackTrace();
            }
          }
          FloatingMenuView menu = controller.settingsMenu;
          if (menu != null) {
            // When pinned, the lock cell shows menu_lock_disabled; when unpinned, it shows the
            // original lock text.
            menu.updateLockLabel(controller.pinned);
          }
        }
        break;
      }
    }
  }
}
