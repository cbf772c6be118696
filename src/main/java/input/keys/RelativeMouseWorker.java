package input.keys;

import android.os.Handler;
import android.os.Looper;

import java.util.Timer;

import app.ui2.TaskRunnable;
import moe.heroman.eventtest.common.TouchInjector;

/**
 * RelativeMouseWorker — a touch of a mouse node (fps_view, link_move) that relative mouse motion
 * drags: put down at its anchor on motion, lifted at RANGE px from it and put down again replaceMs
 * later (TaskRunnable 25), where the rest of the move that reached the edge and the motion in the
 * wait drag it on, and released (CheckTimeoutTask) after periodMs without motion. Its state is
 * guarded by lock.
 */
public final class RelativeMouseWorker {
    public static final int RANGE = 300;
    public final Object lock = new Object();
    public final int anchorX;
    public final int anchorY;
    public final int signX;
    public final int signY;
    /** Idle time before the touch is released; 0 keeps it down. */
    public final long periodMs;
    public final int replaceMs;
    public final Timer timer;
    public boolean active;
    /** A stopped worker puts no touch down. */
    public boolean paused;
    public boolean delayScheduled;
    public long lastActivity;
    public int pointerId = -1;
    public int x;
    public int y;
    /**
     * The part of a move past the range and the motion in the wait, on screen, that drags the touch
     * once it is put down again.
     */
    public int restX;
    public int restY;

    public RelativeMouseWorker(int anchorX, int anchorY, int signX, int signY, long periodMs, int replaceMs) {
        this.anchorX = anchorX;
        this.anchorY = anchorY;
        this.signX = signX;
        this.signY = signY;
        this.periodMs = periodMs;
        this.replaceMs = replaceMs;
        timer = periodMs > 0 ? new Timer(true) : null;
        if (timer != null) {
            timer.schedule(new CheckTimeoutTask(this), periodMs, periodMs);
        }
    }

    /** Drags the touch by dx, dy; motion while the touch waits to be put down again drags it once it is. */
    public void move(int dx, int dy) {
        synchronized (lock) {
            if (paused) {
                return;
            }
            if (!active && delayScheduled) {
                restX += dx * signX;
                restY += dy * signY;
                return;
            }
            if (!active) {
                placeCursor();
            }
            lastActivity = System.currentTimeMillis();
            drag(dx * signX, dy * signY);
        }
    }

    /**
     * Drags the touch by dx, dy on screen. A move past the range drags it to the range's edge and
     * lifts it there; the rest drags the touch put down again, at once without a replaceMs.
     */
    private void drag(int dx, int dy) {
        int toX = x + dx;
        int toY = y + dy;
        x = Math.max(anchorX - RANGE, Math.min(anchorX + RANGE, toX));
        y = Math.max(anchorY - RANGE, Math.min(anchorY + RANGE, toY));
        TouchInjector.move(pointerId, x, y);
        if (x != toX || y != toY) {
            restX = toX - x;
            restY = toY - y;
            lift(replaceMs);
            if (!delayScheduled) {
                placeCursor();
            }
        }
    }

    public void placeCursor() {
        pointerId = TouchInjector.down(anchorX, anchorY);
        x = anchorX;
        y = anchorY;
        active = true;
        if (restX != 0 || restY != 0) {
            int dx = restX;
            int dy = restY;
            restX = 0;
            restY = 0;
            drag(dx, dy);
        }
    }

    public void releaseCursor() {
        if (active) {
            TouchInjector.up(pointerId, x, y);
            active = false;
        }
    }

    /** Releases the touch and, after delayMs, puts it down again at the anchor. */
    public void lift(int delayMs) {
        synchronized (lock) {
            releaseCursor();
            if (delayMs > 0 && !delayScheduled) {
                delayScheduled = true;
                new Handler(Looper.getMainLooper()).postDelayed(new TaskRunnable(25, this), delayMs);
            }
        }
    }

    /** Releases the touch for good (a new mapping). */
    public void stop() {
        synchronized (lock) {
            paused = true;
            releaseCursor();
        }
        if (timer != null) {
            timer.cancel();
        }
    }
}
