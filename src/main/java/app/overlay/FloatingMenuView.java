/*
 * Builds a floating horizontal menu window of icon-over-label cells. It has three fixed action
 * cells, then one cell per visible item from each registered bundle's menu group, then an overlay
 * toggle cell and a lock cell. Fixed cells report to MenuActionListener with codes 0 to 4, and
 * bundle cells report to ClickDispatcher. The base-class drag is turned off: the two touch
 * handlers move the window only after the finger passes the touch slop, so plain taps still reach
 * the cells. attachToWindow centres the menu at the top of the display, and the update methods
 * relabel the toggle and lock cells through references captured while building.
 */
package app.overlay;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.view.ContextThemeWrapper;
import androidx.core.content.ContextCompat;

import app.plugin.BundleEntry;
import app.bundle.BundleRegistry;
import app.menu.MenuContext;
import app.menu.MenuGroup;
import app.menu.MenuItem2;
import app.ui2.ClickDispatcher;
import app.ui2.DispatchHolder;

import java.util.ArrayList;

import moe.heroman.eventtest.R;

public final class FloatingMenuView extends DraggableWindowView {
  public final LinearLayout itemContainer;
  /**
   * Raw screen coordinates of the last ACTION_DOWN. Each move's offset is measured from here.
   */
  public float downRawX;
  public float downRawY;
  /**
   * Window layout x/y captured at ACTION_DOWN. The drag position is this origin plus the total
   * finger offset.
   */
  public int startX;
  public int startY;
  public final int touchSlop;
  /**
   * Becomes true once a gesture moves beyond touchSlop, and is reset on each down, up or cancel.
   * While it is true, onTouchEvent handles the gesture instead of the default handling.
   */
  public boolean dragging;
  /**
   * Label child of the lock cell, captured in buildMenu. It stays null if that cell lacks a
   * TextView at index 1, and updateLockLabel then does nothing.
   */
  public TextView lockLabel;
  public MenuListener menuListener;
  public MenuContext menuItemContext;
  /**
   * Toggle cell and its icon and label children, captured in buildMenu so updateToggleLabel can
   * restyle them.
   */
  public LinearLayout toggleItem;
  public ImageView toggleIcon;
  public TextView toggleLabel;

  public FloatingMenuView(ContextThemeWrapper context) {
    super(context);
    // Off so that the slop-based drag in the touch handlers is the only drag, which lets taps fall
    // through to the item cells.
    setDraggable(false);
    setBoundaryMode(BoundaryMode.KEEP_IN_SCREEN);
    setElevation(20.0F);
    ViewConfiguration vc = ViewConfiguration.get(context);
    touchSlop = vc.getScaledTouchSlop();
    itemContainer = new LinearLayout(context);
    itemContainer.setOrientation(LinearLayout.HORIZONTAL);
    int padH = dp(6);
    int padV = dp(4);
    itemContainer.setPadding(padH, padV, padH, padV);
    itemContainer.setLayoutParams(new LinearLayout.LayoutParams(
        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    GradientDrawable bg = new GradientDrawable();
    int surface = ContextCompat.getColor(context, R.color.overlay_surface);
    // Keeps the surface colour's RGB but uses alpha 230 of 255, so the menu background is slightly
    // see-through.
    bg.setColor(Color.argb(230, Color.red(surface), Color.green(surface), Color.blue(surface)));
    bg.setCornerRadius(dp(12));
    itemContainer.setBackground(bg);
    buildMenu();
    addView(itemContainer, new FrameLayout.LayoutParams(
        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
  }

  public void setOnMenuClickListener(MenuListener listener) {
    menuListener = listener;
  }

  public void setMenuItemContext(MenuContext ctx) {
    menuItemContext = ctx;
  }

  public void setOnCloseListener(OnCloseListener listener) {
  }

  /**
   * Appends a wrap-content cell with the given right margin. buildMenu passes 0 for the last cell,
   * so no gap trails after it.
   */
  public static void addItem(LinearLayout container, LinearLayout item, int rightMargin) {
    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    params.rightMargin = rightMargin;
    container.addView(item, params);
  }

  /**
   * Clears the container first, so calling this again replaces the cells rather than appending
   * duplicates. The toggle and lock references are then captured again from the new cells.
   */
  public final void buildMenu() {
    itemContainer.removeAllViews();
    int margin = dp(6);
    // Config switch
    LinearLayout customCmd = createItem(getContext(), R.drawable.ic_terminal,
        getResources().getString(R.string.menu_custom_commands));
    customCmd.setOnClickListener(new MenuActionListener(this, 0));
    addItem(itemContainer, customCmd, margin);
    // Mapping editor
    LinearLayout mapping = createItem(getContext(), R.drawable.ic_mapping,
        getResources().getString(R.string.menu_button_mapping));
    mapping.setOnClickListener(new MenuActionListener(this, 1));
    addItem(itemContainer, mapping, margin);
    // Advanced settings
    LinearLayout mouseSettings = createItem(getContext(), R.drawable.ic_settings,
        getResources().getString(R.string.menu_mouse_settings));
    mouseSettings.setOnClickListener(new MenuActionListener(this, 2));
    addItem(itemContainer, mouseSettings, margin);
    // Visible items contributed by bundles
    BundleRegistry registry = BundleRegistry.getInstance();
    registry.getClass();
    // Loops over a copy of the registry list, so the loop is not affected by changes to
    // registry.bundles while cells are being built.
    ArrayList<BundleEntry> entries = new ArrayList<>(registry.bundles);
    int size = entries.size();
    int bi = 0;
    while (bi < size) {
      BundleEntry entry = entries.get(bi);
      bi++;
      MenuGroup menuGroup = entry.getMenuGroup();
      // A bundle with no menu group adds no cells.
      if (menuGroup == null) continue;
      ArrayList<MenuItem2> menuItems = menuGroup.createMenuItems();
      int size2 = menuItems.size();
      int mi = 0;
      while (mi < size2) {
        MenuItem2 menuItem = menuItems.get(mi);
        mi++;
        // Visibility is read only while building, so an item that later becomes visible needs
        // another buildMenu call before it appears.
        if (menuItem.isVisible()) {
          Context ctx = getContext();
          String label = menuItem.getTitle();
          LinearLayout bundleItem = createItem(ctx, menuItem.getIconRes(), label);
          // Bundle cells carry their MenuItem2 to ClickDispatcher instead of using a
          // MenuActionListener code.
          bundleItem.setOnClickListener(new ClickDispatcher(this, 3, menuItem));
          addItem(itemContainer, bundleItem, margin);
        }
      }
    }
    // Mapping overlay toggle
    toggleItem = createItem(getContext(), R.drawable.ic_toggle_off,
        getResources().getString(R.string.menu_toggle_overlay));
    toggleItem.setOnClickListener(new MenuActionListener(this, 3));
    addItem(itemContainer, toggleItem, margin);
    LinearLayout toggle = toggleItem;
    if (toggle != null) {
      // createItem puts the icon at index 0 and the label at index 1. The type checks leave the
      // fields null instead of throwing if that layout differs.
      if (toggle.getChildCount() > 0 && toggle.getChildAt(0) instanceof ImageView) {
        toggleIcon = (ImageView) toggle.getChildAt(0);
      }
      if (toggle.getChildCount() > 1 && toggle.getChildAt(1) instanceof TextView) {
        toggleLabel = (TextView) toggle.getChildAt(1);
      }
    }
    // Keyboard grab toggle
    LinearLayout lockBtn = createItem(getContext(), R.drawable.ic_lock_open,
        getResources().getString(R.string.menu_lock_buttons));
    lockBtn.setOnClickListener(new MenuActionListener(this, 4));
    // The lock cell is the last cell, so it gets no right margin.
    addItem(itemContainer, lockBtn, 0);
    if (lockBtn.getChildCount() > 1 && lockBtn.getChildAt(1) instanceof TextView) {
      lockLabel = (TextView) lockBtn.getChildAt(1);
    }
  }

  /**
   * Returns a vertical, clickable cell: child 0 is a 28dp icon drawn from labelRes and tinted with
   * icon_tint, and child 1 is an 11sp white label with 3dp top padding.
   */
  public final LinearLayout createItem(Context context, int labelRes, String label) {
    LinearLayout container = new LinearLayout(context);
    container.setOrientation(LinearLayout.VERTICAL);
    container.setClickable(true);
    container.setFocusable(true);
    container.setPadding(dp(4), dp(4), dp(4), dp(4));
    container.setGravity(Gravity.CENTER_HORIZONTAL);
    int iconSize = dp(28);
    ImageView icon = new ImageView(context);
    icon.setImageResource(labelRes);
    icon.setColorFilter(ContextCompat.getColor(context, R.color.icon_tint));
    icon.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
    icon.setLayoutParams(new LinearLayout.LayoutParams(iconSize, iconSize));
    TextView text = new TextView(context);
    text.setText(label);
    text.setTextColor(-1);
    text.setTextSize(11.0F);
    text.setPadding(0, dp(3), 0, 0);
    container.addView(icon);
    container.addView(text, new LinearLayout.LayoutParams(
        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    // Resolves the theme's selectableItemBackground for press feedback, then recycles the
    // TypedArray. A resource id of 0 means the theme has no such attribute, so no background is
    // set.
    TypedArray ta = context.obtainStyledAttributes(new int[]{android.R.attr.selectableItemBackground});
    int bg = ta.getResourceId(0, 0);
    ta.recycle();
    if (bg != 0) {
      container.setBackgroundResource(bg);
    }
    return container;
  }

  /**
   * Converts dp to whole pixels for this display, rounding to the nearest. For example, dp(6) at
   * density 2.0 gives 12 and at density 1.5 gives 9.
   */
  public final int dp(int dp) {
    return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
        dp, getResources().getDisplayMetrics()));
  }

  /**
   * When active, shows the hide text and the "on" icon. Otherwise it restores the original toggle
   * text and the "off" icon. Any reference left null by buildMenu is skipped.
   */
  public final void updateToggleLabel(boolean active) {
    TextView label = toggleLabel;
    if (label != null) {
      label.setText(active ? getResources().getString(R.string.menu_overlay_hide) : getResources().getString(R.string.menu_toggle_overlay));
    }
    ImageView icon = toggleIcon;
    if (icon != null) {
      icon.setImageResource(active ? R.drawable.ic_toggle_on : R.drawable.ic_toggle_off);
    }
  }

  /**
   * Only the text changes, and the lock cell keeps its icon. When locked it shows
   * menu_lock_disabled, otherwise the original lock text.
   */
  public final void updateLockLabel(boolean locked) {
    TextView label = lockLabel;
    if (label != null) {
      label.setText(locked ? getResources().getString(R.string.menu_lock_disabled) : getResources().getString(R.string.menu_lock_buttons));
    }
  }

  @Override
  public final void attachToWindow() {
    // Both the window manager and the layout params must be set beforehand, or the call returns
    // without attaching.
    if (windowManager == null || layoutParams == null) return;
    // A parent means the view is already in a window, so a second addView is skipped.
    if (getParent() != null) return;
    // Center horizontally at top
    measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
        View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
    int sw = DispatchHolder.getWindowHolder().getDisplaySize().getWidth();
    int w = getMeasuredWidth();
    // The menu was measured unconstrained so its width is known before it is added. For example, a
    // 1080 px wide display and a 600 px wide menu give x = 240, with y fixed at 0.
    int cx = (sw - w) / 2;
    layoutParams.x = cx;
    layoutParams.y = 0;
    windowManager.addView(this, layoutParams);
  }

  @Override
  public final boolean onInterceptTouchEvent(MotionEvent event) {
    if (layoutParams == null || windowManager == null) {
      return super.onInterceptTouchEvent(event);
    }
    switch (event.getActionMasked()) {
      case MotionEvent.ACTION_DOWN:
        // Every gesture starts as a possible tap: the origin is recorded and dragging is cleared.
        startX = layoutParams.x;
        startY = layoutParams.y;
        downRawX = event.getRawX();
        downRawY = event.getRawY();
        dragging = false;
        break;
      case MotionEvent.ACTION_MOVE: {
        float dx = event.getRawX() - downRawX;
        float dy = event.getRawY() - downRawY;
        // Movement within touchSlop, measured as straight-line distance, stays with the children
        // so a tap still clicks. With slop 16, a move of 10 by 10 (about 14.1) is not a drag, but
        // 12 by 12 (about 17) is.
        if (Math.hypot(dx, dy) <= touchSlop) break;
        dragging = true;
        // Returning true takes the rest of the gesture away from the children, and later events
        // arrive at onTouchEvent.
        return true;
      }
    }
    return super.onInterceptTouchEvent(event);
  }

  @Override
  public final boolean onTouchEvent(MotionEvent event) {
    if (layoutParams == null || windowManager == null) {
      return super.onTouchEvent(event);
    }
    // A MOVE gets past this check even when dragging is false. That happens when no child took the
    // down, so dragging on the menu's own padding or background also moves it.
    if (!dragging && event.getActionMasked() != MotionEvent.ACTION_MOVE) {
      return super.onTouchEvent(event);
    }
    switch (event.getActionMasked()) {
      case MotionEvent.ACTION_MOVE: {
        float dx = event.getRawX() - downRawX;
        float dy = event.getRawY() - downRawY;
        // The position is rebuilt from the down origin each time instead of being added step by
        // step, so truncating each offset to an int does not pile up error.
        moveTo(startX + (int) dx, startY + (int) dy);
        return true;
      }
      case MotionEvent.ACTION_UP:
      case MotionEvent.ACTION_CANCEL:
        // Ends the drag and consumes the up or cancel, so finishing a drag never fires a click.
        dragging = false;
        return true;
      default:
        return super.onTouchEvent(event);
    }
  }
}
