package app.automation;

import android.graphics.Point;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.locks.ReentrantLock;

import app.ui2.TaskRunnable;
import input.keys.PointerOverlay;
import moe.heroman.eventtest.common.TouchInjector;

/**
 * SwipeGesture — the key action of a swipe node: each press runs one swipe (mode 0), drag (mode 1)
 * or swipe from the virtual mouse pointer (mode 2) to endPoint on the key executor, one at a time.
 */
public final class SwipeGesture extends Action {
    /** How long a drag holds still at each end, in ms. */
    public static final int DRAG_HOLD_MS = 100;

    public final Point startPoint;
    public final Point endPoint;
    public final int duration;
    public final int mode;
    /** Keeps the start y in mode 2, so the swipe runs horizontally only. */
    public final boolean jitterEnabled;
    public final PointerOverlay controller;
    public final ExecutorService executor;
    public final ReentrantLock lock = new ReentrantLock();
    /** Guarded by lock; TaskRunnable 26 clears it when the gesture ends. */
    public boolean running;

    public SwipeGesture(Point startPoint, Point endPoint, int duration, int mode, boolean jitterEnabled,
            ExecutorService executor) {
        this.startPoint = startPoint;
        this.endPoint = endPoint;
        this.duration = duration;
        this.mode = mode;
        this.jitterEnabled = jitterEnabled;
        this.controller = PointerOverlay.getInstance();
        this.executor = executor;
    }

    @Override
    public final void start2(int keyCode) {
        lock.lock();
        try {
            if (running || executor == null) {
                return;
            }
            running = true;
        } finally {
            lock.unlock();
        }
        executor.execute(new TaskRunnable(26, this));
    }

    /** Finger down at the start, an even glide over duration ms, finger up at the end. */
    public final void swipe(int x1, int y1, int x2, int y2) {
        int id = TouchInjector.down(x1, y1);
        try {
            glide(id, x1, y1, x2, y2, duration);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        } finally {
            TouchInjector.up(id, x2, y2);
        }
    }

    /** As swipe, holding still at both ends so the game takes it as a drag. */
    public final void drag(int x1, int y1, int x2, int y2) {
        int id = TouchInjector.down(x1, y1);
        try {
            Thread.sleep(DRAG_HOLD_MS);
            glide(id, x1, y1, x2, y2, duration);
            Thread.sleep(DRAG_HOLD_MS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        } finally {
            TouchInjector.up(id, x2, y2);
        }
    }

    /** Moves pointer id from x1, y1 to x2, y2 in steps of about 16 ms. */
    public static void glide(int id, int x1, int y1, int x2, int y2, int duration) throws InterruptedException {
        int steps = Math.max(1, duration / 16);
        for (int i = 1; i <= steps; i++) {
            Thread.sleep(duration / steps);
            TouchInjector.move(id, x1 + (x2 - x1) * i / steps, y1 + (y2 - y1) * i / steps);
        }
    }
}
