/*
 * Floating toolbar window built on DraggableWindowView. createButton assembles buttons with an
 * icon above a label, addViewWithMargin places them in a row, and updateLockView rewrites the icon
 * and label of one such button. Touches on any child go first through onInterceptTouchEvent, which
 * records the down point and takes over the gesture once the finger travels past touchSlop3, so
 * the superclass touch handling receives the rest of it. The first touch also pins the window to
 * absolute screen coordinates through pinToCurrentLocation, so drag offsets start from the
 * window's real on-screen spot.
 */
package app.overlay;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.view.ContextThemeWrapper;
import androidx.core.content.ContextCompat;
import moe.heroman.eventtest.R;

public final class FloatingToolbar extends DraggableWindowView {
    /**
     * Button whose children updateLockView rewrites; while this is null, updateLockView returns
     * without doing anything.
     */
    public LinearLayout lockLayout;
    /**
     * Set by setOnToolbarClickListener; ToolbarClickListener reads it on every tap and does
     * nothing while it is null.
     */
    public NodeProvider toolbarClickListener;
    /**
     * Compared against the straight-line distance from the down point in pixels; the movement must
     * exceed it, and equalling it is not enough.
     */
    public int touchSlop3;
    /**
     * Becomes true once the current gesture crosses touchSlop3; it is reset on every down and on
     * up or cancel, so interception happens at most once per gesture.
     */
    public boolean moved;
    /**
     * Latches after the first successful pin, so later touches leave the window where dragging put
     * it.
     */
    public boolean positioned;
    public float downRawX;
    public float downRawY;

    public FloatingToolbar(Context context) {
        super(context);
    }

    /**
     * Each button gets its own wrap-content params with only a right margin, so the last button in
     * a row also carries the margin unless the caller passes zero.
     */
    public static void addViewWithMargin(LinearLayout linearLayout, LinearLayout btn, int marginRight) {
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.rightMargin = marginRight;
        linearLayout.addView(btn, lp);
    }

    // Switches the window to absolute top-left positioning at its current screen location
    public final void pinToCurrentLocation() {
        // Skipped when the window params or the window manager are absent; positioned then stays
        // false, so the next touch down tries again.
        if (!positioned && layoutParams != null && windowManager != null) {
            int[] iArr = new int[2];
            // The view's on-screen top-left is written into x and y in the same update as the new
            // gravity, so the window stays where it is when the anchoring changes.
            this.getLocationOnScreen(iArr);
            layoutParams.gravity = 8388659;
            layoutParams.x = iArr[0];
            layoutParams.y = iArr[1];
            windowManager.updateViewLayout(this, layoutParams);
            positioned = true;
        }
    }

    public final LinearLayout createButton(ContextThemeWrapper ctx, String label, int iconRes) {
        LinearLayout btn = new LinearLayout(ctx);
        btn.setOrientation(LinearLayout.VERTICAL);
        btn.setClickable(true);
        btn.setFocusable(true);
        // Padding and icon size go through dp, so they scale with screen density.
        btn.setPadding(dp(4), dp(4), dp(4), dp(4));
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
        text.setTextSize(11.0f);
        text.setPadding(0, dp(3), 0, 0);
        btn.addView(icon);
        btn.addView(text, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        // Resolves the theme's selectable-item background; the TypedArray is recycled before the
        // id is used, and a zero id leaves the button without a background.
        TypedArray attrs = ctx.obtainStyledAttributes(new int[]{
                android.R.attr.selectableItemBackground});
        int bgId = attrs.getResourceId(0, 0);
        attrs.recycle();
        if (bgId != 0) {
            btn.setBackgroundResource(bgId);
        }
        return btn;
    }

    /**
     * Rounds the density-scaled size; for example, dp(4) gives 8 at density 2.0 and 6 at density
     * 1.5.
     */
    public final int dp(int value) {
        return Math.round(TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, value, this.getResources().getDisplayMetrics()));
    }

    public void setOnToolbarClickListener(NodeProvider listener) {
        toolbarClickListener = listener;
    }

    public final void updateLockView(boolean locked) {
        if (lockLayout == null) {
            return;
        }
        // Alpha is set back to fully opaque on every call, undoing any dimming applied elsewhere.
        lockLayout.setAlpha(1.0f);

        TextView lockText = null;
        ImageView lockIcon = null;
        // Takes the first TextView child and, below, the first ImageView child, which fits the
        // icon-then-label layout from createButton; a child that is missing just leaves that part
        // unchanged.
        for (int i = 0; i < lockLayout.getChildCount(); i++) {
            View child;
            child = lockLayout.getChildAt(i);
            if (child instanceof TextView) {
                lockText = (TextView) child;
                break;
            }
        }
        if (lockText != null) {
            lockText.setText(locked ? "解锁" : "锁定");
        }

        for (int i = 0; i < lockLayout.getChildCount(); i++) {
            View child;
            child = lockLayout.getChildAt(i);
            if (child instanceof ImageView) {
                lockIcon = (ImageView) child;
                break;
            }
        }
        if (lockIcon != null) {
            lockIcon.setImageResource(locked ? R.drawable.ic_lock : R.drawable.ic_lock_open);
            lockIcon.setColorFilter(ContextCompat.getColor(this.getContext(), R.color.icon_tint));
        }
    }

    // Takes over the gesture once the finger has moved farther than the touch slop
    @Override
    public final boolean onInterceptTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downRawX = event.getRawX();
            downRawY = event.getRawY();
            moved = false;
            // Pinning happens before initialX and initialY are read, so the drag starts from the
            // absolute position just written and not from the old gravity-relative values.
            pinToCurrentLocation();
            float rawX = event.getRawX();
            float rawY = event.getRawY();
            if (layoutParams != null) {
                initialX = layoutParams.x;
                initialY = layoutParams.y;
            }
            initialTouchX = rawX;
            initialTouchY = rawY;
            touchDownTime = System.currentTimeMillis();
            dragging = false;
        } else if (event.getActionMasked() == MotionEvent.ACTION_MOVE && !moved) {
            // Example: a move of 3 px across and 4 px down gives a distance of 5, which is
            // intercepted when touchSlop3 is 4; returning true sends the rest of the gesture to
            // onTouchEvent.
            if (Math.hypot(event.getRawX() - downRawX, event.getRawY() - downRawY) > touchSlop3) {
                moved = true;
                return true;
            }
        }
        return super.onInterceptTouchEvent(event);
    }

    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        // Repeats the down bookkeeping for touches that land on the toolbar itself instead of
        // being intercepted from a child.
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downRawX = event.getRawX();
            downRawY = event.getRawY();
            moved = false;
            pinToCurrentLocation();
        } else if (event.getActionMasked() == MotionEvent.ACTION_UP || event.getActionMasked() == MotionEvent.ACTION_CANCEL) {
            moved = false;
        }
        return super.onTouchEvent(event);
    }
}
