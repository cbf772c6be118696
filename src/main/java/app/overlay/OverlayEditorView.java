/*
 * Shows a full-screen overlay window that draws the action nodes, plus a separate floating toolbar
 * window with close, lock and save buttons. The constructor snapshots the original coordinates of
 * every type 1 and type 2 ActionBuilder. dismiss(false) writes those snapshots back to undo edits,
 * while dismiss(true) keeps the current values. Locking sets FLAG_NOT_TOUCHABLE on the capture
 * window so touches fall through to whatever is below. The toolbar is offset by the display-cutout
 * safe insets, and a ViewRefreshTask is posted when the configuration changes.
 */
package app.overlay;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.view.DisplayCutout;
import android.view.Gravity;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewManager;
import android.view.WindowInsets;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.view.ContextThemeWrapper;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import app.action.ActionBuilder;
import app.ui2.ConsumeTouchListener;
import moe.heroman.eventtest.R;

/**
 * 触摸层面板 — 带开关的触摸映射可视化窗口
 */
public final class OverlayEditorView extends FrameLayout {
    public static final int DEFAULT_STATE;
    /**
     * The caller's list itself is stored, not a copy, so edits made on the canvas change the
     * caller's builders directly.
     */
    public final ArrayList items;
    /**
     * Guards every toolbar window operation in dismiss and updateToolbarPosition, so they only run
     * while the toolbar is attached.
     */
    public boolean layoutAdded = false;
    public final WindowManager.LayoutParams touchParams;
    public final WindowManager windowManager;
    /**
     * Receives the save flag from dismiss after both windows are removed.
     */
    public BooleanCallback closeListener;

    public final LinearLayout toolbar;
    public final WindowManager.LayoutParams toolbarParams;
    /**
     * Maps each ActionBuilder to a map from parameter name to its original int value;
     * dismiss(false) restores from it.
     */
    public final HashMap nodeValues;
    /**
     * Changed only through setLocked, which returns early when the value does not change.
     */
    public boolean locked = false;
    public final LinearLayout lockButton;

    static {
        DEFAULT_STATE = 0;
    }

    public OverlayEditorView(ContextThemeWrapper activity, ArrayList builders) {
        super(activity);

        items = builders;
        windowManager = (WindowManager) activity.getSystemService("window");

        // Touch capture overlay
        touchParams = new WindowManager.LayoutParams(-1, -1, WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY, 808, -3);
        // Short-edges mode lets the window extend into the cutout area, so canvas coordinates
        // start at the true screen edge.
        touchParams.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
        // On API 30 and above this stops the system from shrinking the window by system-bar
        // insets.
        if (Build.VERSION.SDK_INT >= 30) {
            touchParams.setFitInsetsTypes(0);
        }
        touchParams.gravity = Gravity.START | Gravity.TOP;
        touchParams.x = 0;
        touchParams.y = 0;

        // Save original node positions for cancel/restore
        nodeValues = new HashMap();
        for (ActionBuilder builder : (ArrayList<ActionBuilder>) builders) {
            HashMap params = new HashMap();
            int type = builder.actionType;
            // Type 1 stores x/y and type 2 stores start and end points, each defaulting to 0 when
            // missing; other types get no entry, so cancel leaves them untouched.
            if (type == 1) {
                params.put("x", builder.params.optInt("x", 0));
                params.put("y", builder.params.optInt("y", 0));
            } else if (type == 2) {
                params.put("startX", builder.params.optInt("startX", 0));
                params.put("startY", builder.params.optInt("startY", 0));
                params.put("endX", builder.params.optInt("endX", 0));
                params.put("endY", builder.params.optInt("endY", 0));
            }
            if (!params.isEmpty()) {
                nodeValues.put(builder, params);
            }
        }

        // Canvas view
        setBackgroundColor(Color.TRANSPARENT);
        addView(new NodeCanvasView(getContext(), items), new LayoutParams(-1, -1));
        setOnTouchListener(new ConsumeTouchListener(5));

        // Panel buttons
        LinearLayout panel = new LinearLayout(getContext());
        panel.setOrientation(LinearLayout.HORIZONTAL);
        // Converted to pixels through dp, e.g. 6 dp at density 2.0 gives 12 px of side padding.
        int panelH = dp(6), panelV = dp(4);
        panel.setPadding(panelH, panelV, panelH, panelV);
        panel.setLayoutParams(new LinearLayout.LayoutParams(-2, -2));

        GradientDrawable panelBg = new GradientDrawable();
        panelBg.setColor(Color.argb(230, 40, 40, 40));
        panelBg.setCornerRadius(dp(12));
        panel.setBackground(panelBg);

        int btnMargin = dp(6);

        LinearLayout closeBtn = createButton(R.drawable.ic_cancel, getContext().getString(R.string.editor_close));
        closeBtn.setOnClickListener(new PanelClickListener(this, 0));
        LinearLayout.LayoutParams lp0 = new LinearLayout.LayoutParams(-2, -2);
        lp0.rightMargin = btnMargin;
        panel.addView(closeBtn, lp0);

        // Lock button
        lockButton = createButton(R.drawable.ic_lock_open, "\u9501\u5b9a");
        lockButton.setOnClickListener(new PanelClickListener(this, 1));
        LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(-2, -2);
        lp1.rightMargin = btnMargin;
        panel.addView(lockButton, lp1);

        LinearLayout saveBtn = createButton(R.drawable.ic_done, getContext().getString(R.string.editor_save));
        saveBtn.setOnClickListener(new PanelClickListener(this, 2));
        LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(-2, -2);
        lp2.rightMargin = 0;
        panel.addView(saveBtn, lp2);

        toolbar = panel;

        // Toolbar window position
        WindowManager.LayoutParams tbParams = new WindowManager.LayoutParams(-2, -2, WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY, 808, -3);
        tbParams.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
        if (Build.VERSION.SDK_INT >= 30) {
            tbParams.setFitInsetsTypes(0);
        }
        tbParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;
        tbParams.x = 0;
        tbParams.y = 0;
        toolbarParams = tbParams;
    }

    public static void toggleLock(OverlayEditorView view) {
        view.setLocked(!view.locked);
    }

    /**
     * Returns insets in left, top, right, bottom order; all stay 0 when the view is not attached
     * or the display has no cutout.
     */
    private int[] getDisplayCutoutSafeInsets() {
        int[] insets = {0, 0, 0, 0};
        WindowInsets rootInsets = getRootWindowInsets();
        if (rootInsets != null) {
            DisplayCutout cutout = rootInsets.getDisplayCutout();
            if (cutout != null) {
                insets[0] = cutout.getSafeInsetLeft();
                insets[1] = cutout.getSafeInsetTop();
                insets[2] = cutout.getSafeInsetRight();
                insets[3] = cutout.getSafeInsetBottom();
            }
        }
        return insets;
    }

    private void setLocked(boolean value) {
        if (locked == value) return;
        locked = value;

        // Let touches pass through the capture layer while locked
        WindowManager.LayoutParams params = touchParams;
        // Flag 16 is FLAG_NOT_TOUCHABLE; toggling only that bit keeps the other window flags
        // intact.
        if (value) {
            params.flags |= 16; // FLAG_NOT_TOUCHABLE
        } else {
            params.flags &= ~16;
        }
        // The layout update only runs while the view is attached to a window; the exception is
        // swallowed for a view the manager no longer holds.
        if (getParent() != null) {
            try {
                windowManager.updateViewLayout(this, params);
            } catch (IllegalArgumentException e) {}
        }

        // Update lock button
        ViewGroup btn = lockButton;
        if (btn == null) return;

        // Update text
        TextView textView = null;
        // createButton adds an ImageView then a TextView, so the first match of each type is the
        // lock button's own icon and label.
        for (int i = 0; i < btn.getChildCount(); i++) {
            View child = btn.getChildAt(i);
            if (child instanceof TextView) {
                textView = (TextView) child;
                break;
            }
        }
        if (textView != null) {
            textView.setText(locked ? "\u89e3\u9501" : "\u9501\u5b9a");
        }

        // Update icon
        ImageView iconView = null;
        if (btn != null) {
            for (int i = 0; i < btn.getChildCount(); i++) {
                View child = btn.getChildAt(i);
                if (child instanceof ImageView) {
                    iconView = (ImageView) child;
                    break;
                }
            }
        }
        if (iconView != null) {
            iconView.setImageResource(locked ? R.drawable.ic_lock : R.drawable.ic_lock_open);
            // The tint is set again alongside the new icon, so the locked and unlocked icons share
            // the same colour.
            iconView.setColorFilter(ContextCompat.getColor(getContext(), R.color.icon_tint));
        }
    }

    public final void dismiss(boolean save) {
        ViewManager wm = windowManager;

        // Restore original positions if not saving
        if (!save && nodeValues != null) {
            for (Map.Entry entry : (Set<Map.Entry>) nodeValues.entrySet()) {
                ActionBuilder builder = (ActionBuilder) entry.getKey();
                for (Map.Entry param : (Set<Map.Entry>) ((Map) entry.getValue()).entrySet()) {
                    String key = (String) param.getKey();
                    // putParam takes the value first and the key second.
                    builder.putParam((Integer) param.getValue(), key);
                }
            }
        }

        // Remove toolbar
        if (layoutAdded) {
            // A toolbar the manager no longer holds raises IllegalArgumentException, which is
            // ignored; the flag is reset either way.
            try { wm.removeView(toolbar); } catch (IllegalArgumentException e) {}
            layoutAdded = false;
        }

        wm.removeView(this);

        // Callback with save flag
        BooleanCallback cb = closeListener;
        if (cb != null) {
            cb.onResult(save);
        }
    }

    /**
     * Builds a vertical button with a 28 dp tinted icon over an 11 sp white label.
     */
    public final LinearLayout createButton(int iconRes, String label) {
        Context ctx = getContext();
        LinearLayout btn = new LinearLayout(ctx);
        btn.setOrientation(LinearLayout.VERTICAL);
        btn.setClickable(true);
        btn.setFocusable(true);

        int padH = dp(4), padV = dp(4);
        btn.setPadding(padH, padV, padH, padV);
        btn.setGravity(Gravity.CENTER_HORIZONTAL);

        int iconSize = dp(28);

        ImageView icon = new ImageView(ctx);
        icon.setImageResource(iconRes);
        icon.setColorFilter(ContextCompat.getColor(ctx, R.color.icon_tint));
        icon.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        icon.setLayoutParams(new LinearLayout.LayoutParams(iconSize, iconSize));

        TextView text = new TextView(ctx);
        text.setText(label);
        text.setTextColor(Color.WHITE);
        text.setTextSize(11f);
        text.setPadding(0, dp(3), 0, 0);

        btn.addView(icon);
        btn.addView(text, new LinearLayout.LayoutParams(-2, -2));

        // The theme's ripple background is resolved at runtime; a resource id of 0 means it was
        // not found, and the background is then left unset.
        TypedArray typedArray = ctx.obtainStyledAttributes(new int[]{android.R.attr.selectableItemBackground});
        int bg = typedArray.getResourceId(0, 0);
        typedArray.recycle();
        if (bg != 0) {
            btn.setBackgroundResource(bg);
        }
        return btn;
    }

    public final int dp(int value) {
        // The cast truncates, e.g. dp(6) at density 2.75 gives 16 rather than 16.5.
        return (int) (value * getResources().getDisplayMetrics().density);
    }

    /**
     * Position the toolbar window to account for the display cutout
     */
    public final void updateToolbarPosition() {
        int[] insets = getDisplayCutoutSafeInsets();
        WindowManager wm = windowManager;
        int rotation = wm.getDefaultDisplay().getRotation();
        Configuration config = getResources().getConfiguration();
        boolean landscape = config.orientation == Configuration.ORIENTATION_LANDSCAPE;

        WindowManager.LayoutParams params = toolbarParams;
        params.y = insets[1];
        if (landscape) {
            if (rotation == Surface.ROTATION_90) {
                params.x = insets[0] / 2;
            } else if (rotation == Surface.ROTATION_270) {
                params.x = -insets[2] / 2;
            } else {
                params.x = 0;
            }
        } else {
            params.x = 0;
        }

        // The params are updated even while detached, so the stored position is ready for when the
        // toolbar is added.
        if (layoutAdded) {
            try {
                wm.updateViewLayout(toolbar, params);
            } catch (IllegalArgumentException e) {}
        }
    }

    @Override
    public final void onConfigurationChanged(Configuration config) {
        super.onConfigurationChanged(config);
        // Posted rather than run at once, so it executes later on the UI thread, after this
        // configuration change has been dispatched.
        post(new ViewRefreshTask(this, 1));
    }

    public void setOnPositionEditorCloseListener(BooleanCallback listener) {
        closeListener = listener;
    }
}
