package input.keys;

import moe.heroman.eventtest.common.TouchInjector;

/**
 * RelativeMouseWorker — a mouse-driven touch of a camera node: placed at its anchor on activity
 * and released (CheckTimeoutTask) after periodMs without motion. Its state is guarded by lock.
 */
public final class RelativeMouseWorker {
    public final Object lock = new Object();
    public final int anchorX;
    public final int anchorY;
    public final long periodMs;
    public boolean active;
    public boolean paused;
    public boolean delayScheduled;
    public long lastActivity;
    public int pointerId = -1;

    public RelativeMouseWorker(int anchorX, int anchorY, long periodMs) {
        this.anchorX = anchorX;
        this.anchorY = anchorY;
        this.periodMs = periodMs;
    }

    public void placeCursor() {
        if (pointerId < 0) {
            pointerId = TouchInjector.down(anchorX, anchorY);
        }
        active = true;
    }

    public void releaseCursor() {
        if (pointerId >= 0) {
            TouchInjector.up(pointerId, anchorX, anchorY);
            pointerId = -1;
        }
        active = false;
    }
}
