package moe.heroman.eventtest.common;

import android.os.RemoteException;
import android.util.Log;

import java.util.concurrent.atomic.AtomicInteger;

import app.bridge.AppBridgeHelper;

/**
 * TouchInjector — the app's touches on the screen: each down, move and up goes to the privileged
 * touch process (et_touch) as one call on its binder (AppBridgeHelper.nativeBinder); with no process
 * the touch is dropped, as the grabs are. Pointer ids are handed out here so that callers pair down,
 * move and up.
 */
public final class TouchInjector {
    // The first commit names no action numbers: down, move and up are numbered 0, 1, 2 in that order.
    public static final int DOWN = 0;
    public static final int MOVE = 1;
    public static final int UP = 2;

    private static final AtomicInteger nextId = new AtomicInteger();

    private TouchInjector() {}

    /** Puts a finger down at x, y and returns its pointer id. */
    public static int down(int x, int y) {
        int id = nextId.incrementAndGet();
        inject(DOWN, id, x, y);
        return id;
    }

    public static void move(int id, int x, int y) {
        inject(MOVE, id, x, y);
    }

    public static void up(int id, int x, int y) {
        inject(UP, id, x, y);
    }

    private static void inject(int action, int id, int x, int y) {
        INativeBinderInterface binder = AppBridgeHelper.getInstance().nativeBinder;
        if (binder == null) {
            return;
        }
        try {
            binder.injectTouch(action, id, x, y);
        } catch (RemoteException e) {
            Log.e("TouchInjector", "Failed to inject touch", e);
        }
    }
}
