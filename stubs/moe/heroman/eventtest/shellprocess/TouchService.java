package moe.heroman.eventtest.shellprocess;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.IBinder;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import app.bridge.EventDispatcher;
import app.ui.Event;
import moe.heroman.eventtest.common.INativeBinderInterface;
import moe.heroman.eventtest.floatingservice.FloatingService;

/**
 * TouchService — stand-in for the privileged touch process (app_process run as et_touch through
 * root, Shizuku or ADB). On a device it grabs the keyboard, mouse and touch devices, sends their
 * events to the app and injects the app's touches into the screen. Here it keeps what the app asks
 * of it (grabs, polling rate, touches) for a run or test to read, cuts screenshots from a bitmap that
 * the run supplies, and feeds input events and foreground-app reports into the app the way the
 * bridge does.
 */
public final class TouchService implements INativeBinderInterface {
    public static final int DOWN = 0;
    public static final int MOVE = 1;
    public static final int UP = 2;

    public static final TouchService instance = new TouchService();

    /** Injected touches in order: {DOWN|MOVE|UP, pointer id, x, y}. */
    public final List<int[]> touches = new CopyOnWriteArrayList<>();
    public volatile int pollingRate;
    public volatile boolean grabbingKeyboard;
    public volatile boolean grabbingMouse;
    public volatile boolean grabbingTouch;
    /** The screen that screenshots are cut from; null shows nothing. */
    public volatile Bitmap screen;

    @Override
    public void setPollingRate(int rate) {
        pollingRate = rate;
    }

    @Override
    public void setGrabbingKeyboardEvent(boolean grab) {
        grabbingKeyboard = grab;
    }

    @Override
    public void setGrabbingMouseEvent(boolean grab) {
        grabbingMouse = grab;
    }

    @Override
    public void setGrabbingTouchEvent(boolean grab) {
        grabbingTouch = grab;
    }

    @Override
    public Bitmap getScreenshot(Rect rect, int rotation) {
        Bitmap source = screen;
        if (source == null) {
            return null;
        }
        Rect clipped = new Rect(rect);
        if (!clipped.intersect(0, 0, source.getWidth(), source.getHeight())) {
            return null;
        }
        return Bitmap.createBitmap(source, clipped.left, clipped.top, clipped.width(), clipped.height());
    }

    @Override
    public IBinder asBinder() {
        return null;
    }

    /** Records one injected touch. */
    public void inject(int action, int id, int x, int y) {
        touches.add(new int[] {action, id, x, y});
    }

    /** Sends key, button, wheel and touch events to the app, as the bridge does. */
    public void send(Event... events) {
        EventDispatcher.getInstance().dispatch(events, false);
    }

    /** Sends relative mouse moves to the app, as the bridge does. */
    public void sendRelative(Event... events) {
        EventDispatcher.getInstance().dispatch(events, true);
    }

    /** Reports the packages in the foreground to the overlay service, as the bridge does. */
    public void sendForeground(String... packages) {
        FloatingService service = FloatingService.instance;
        if (service != null) {
            service.onForegroundApps(new HashSet<>(Arrays.asList(packages)));
        }
    }
}
