package app.overlay;

import android.content.Context;
import android.graphics.PixelFormat;
import android.util.Size;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;

import app.ui2.DispatchHolder;

/**
 * DraggableWindowView — an overlay window that is added to and removed from its WindowManager and
 * can be dragged; with KEEP_IN_SCREEN it stays inside the display.
 */
public class DraggableWindowView extends FrameLayout {
    public WindowManager windowManager;
    public WindowManager.LayoutParams layoutParams;
    public boolean draggable;
    public BoundaryMode boundaryMode;
    public boolean dragging;
    public int initialX;
    public int initialY;
    public float initialTouchX;
    public float initialTouchY;
    public long touchDownTime;
    private final int slop;

    public DraggableWindowView(Context context) {
        super(context);
        slop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /** Overlay window parameters: not focusable, translucent, placed from the top left. */
    public static WindowManager.LayoutParams createLayoutParams(int width, int height) {
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(width, height,
                WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
        params.gravity = Gravity.TOP | Gravity.START;
        return params;
    }

    /** A saved position moved so that a window of width × height lies on the display. */
    public static int[] computeInitialPosition(int x, int y, int width, int height) {
        Size display = DispatchHolder.getWindowHolder().getDisplaySize();
        return new int[]{Math.max(0, Math.min(x, display.getWidth() - width)),
                Math.max(0, Math.min(y, display.getHeight() - height))};
    }

    public void setWindowManager(WindowManager windowManager) {
        this.windowManager = windowManager;
    }

    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params) {
        if (params instanceof WindowManager.LayoutParams) {
            layoutParams = (WindowManager.LayoutParams) params;
        }
        super.setLayoutParams(params);
    }

    @Override
    public WindowManager.LayoutParams getLayoutParams() {
        return layoutParams;
    }

    public void setDraggable(boolean draggable) {
        this.draggable = draggable;
    }

    public void setBoundaryMode(BoundaryMode mode) {
        boundaryMode = mode;
    }

    public void attachToWindow() {
        if (windowManager != null && layoutParams != null && getParent() == null) {
            windowManager.addView(this, layoutParams);
        }
    }

    public void detachFromWindow() {
        if (windowManager != null && getParent() != null) {
            windowManager.removeView(this);
        }
    }

    public boolean isAttached() {
        return getParent() != null;
    }

    public boolean isShowing() {
        return isAttached() && getVisibility() == VISIBLE;
    }

    public void dismiss() {
        detachFromWindow();
    }

    /** Stores the parameters and applies them to the window when attached. */
    public void applyLayoutParams(WindowManager.LayoutParams params) {
        layoutParams = params;
        if (isAttached() && windowManager != null) {
            windowManager.updateViewLayout(this, params);
        } else {
            super.setLayoutParams(params);
        }
    }

    public void moveTo(int x, int y) {
        if (layoutParams == null) {
            return;
        }
        int[] position = clampToBoundary(x, y);
        layoutParams.x = position[0];
        layoutParams.y = position[1];
        applyLayoutParams(layoutParams);
    }

    public int[] clampToBoundary(int x, int y) {
        if (boundaryMode != BoundaryMode.KEEP_IN_SCREEN) {
            return new int[]{x, y};
        }
        return computeInitialPosition(x, y, getWidth(), getHeight());
    }

    /** Called when a drag ends. */
    public void onDragEnd() {
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!draggable || layoutParams == null) {
            return super.onTouchEvent(event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                initialX = layoutParams.x;
                initialY = layoutParams.y;
                initialTouchX = event.getRawX();
                initialTouchY = event.getRawY();
                touchDownTime = System.currentTimeMillis();
                dragging = false;
                return true;
            case MotionEvent.ACTION_MOVE: {
                float dx = event.getRawX() - initialTouchX;
                float dy = event.getRawY() - initialTouchY;
                if (!dragging && Math.hypot(dx, dy) > slop) {
                    dragging = true;
                }
                if (dragging) {
                    moveTo(initialX + (int) dx, initialY + (int) dy);
                }
                return true;
            }
            case MotionEvent.ACTION_UP:
                if (dragging) {
                    dragging = false;
                    onDragEnd();
                } else {
                    performClick();
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    dragging = false;
                    onDragEnd();
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }
}
