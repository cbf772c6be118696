package input.keys;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.Size;
import android.view.WindowManager;

import app.bridge.SettingsStore;
import app.overlay.BoundaryMode;
import app.overlay.FloatingPointerView;
import app.ui2.DispatchHolder;
import moe.heroman.eventtest.App;
import moe.heroman.eventtest.common.TouchInjector;

/**
 * PointerOverlay — the virtual mouse: a small window at the mouse position. While it is ready
 * (shown, and no mapping node takes the mouse for mouse-look), mouse moves move it (through
 * PointerSlotManager) and the left button taps the screen at its position.
 */
public final class PointerOverlay {
    private static PointerOverlay instance;
    /** The pointer takes the mouse: moves and the left button are its own. */
    public volatile boolean ready;
    /** The pointer is shown. */
    public boolean enabled;
    public FloatingPointerView pointerView;
    /** The pointer id of the held virtual click, -1 when up. */
    public int pressedId = -1;

    public static synchronized PointerOverlay getInstance() {
        if (instance == null) {
            instance = new PointerOverlay();
        }
        return instance;
    }

    /** Shows the pointer at the screen centre, sized by the pointer_size setting (dp). */
    public void show() {
        if (pointerView == null) {
            pointerView = new FloatingPointerView(App.appContext);
            pointerView.setBoundaryMode(BoundaryMode.KEEP_IN_SCREEN);
            GradientDrawable dot = new GradientDrawable();
            dot.setShape(GradientDrawable.OVAL);
            dot.setColor(Color.argb(200, 255, 255, 255));
            dot.setStroke(2, Color.BLACK);
            pointerView.setBackground(dot);
        }
        if (!pointerView.isAttached()) {
            float density = App.appContext.getResources().getDisplayMetrics().density;
            int size = Math.round(SettingsStore.getInstance().prefs.getInt("pointer_size", 24) * density);
            WindowManager.LayoutParams params = pointerView.getLayoutParams();
            if (params == null) {
                params = FloatingPointerView.createLayoutParams(size, size);
                params.flags |= WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;
                Size screen = DispatchHolder.getWindowHolder().getLandscapeSize();
                params.x = screen.getWidth() / 2;
                params.y = screen.getHeight() / 2;
                pointerView.setLayoutParams(params);
            }
            pointerView.setWindowManager((WindowManager) App.appContext.getSystemService(Context.WINDOW_SERVICE));
            pointerView.attachToWindow();
        }
        enabled = true;
        ready = MouseRelInputManager.getInstance().workers.isEmpty();
    }

    /** Hides the pointer, releasing a held click. */
    public void press() {
        setPressed(false);
        enabled = false;
        ready = false;
        if (isVisible()) {
            pointerView.detachFromWindow();
        }
    }

    /** Puts the pointer window back on top of the other overlays. */
    public void flush() {
        if (isVisible()) {
            pointerView.detachFromWindow();
            pointerView.attachToWindow();
        }
    }

    public boolean isVisible() {
        return pointerView != null && pointerView.isAttached();
    }

    /** A left-button press puts a touch down at the pointer, its release lifts it. */
    public void setPressed(boolean pressed) {
        if (pointerView == null) {
            return;
        }
        int x = pointerView.getPointerX();
        int y = pointerView.getPointerY();
        if (pressed && pressedId < 0) {
            pressedId = TouchInjector.down(x, y);
        } else if (!pressed && pressedId >= 0) {
            TouchInjector.up(pressedId, x, y);
            pressedId = -1;
        }
    }

    /** Moves the pointer by dx, dy; a held click drags along. */
    public void moveBy(int dx, int dy) {
        pointerView.movePointerTo(pointerView.getPointerX() + dx, pointerView.getPointerY() + dy);
        if (pressedId >= 0) {
            TouchInjector.move(pressedId, pointerView.getPointerX(), pointerView.getPointerY());
        }
    }
}
