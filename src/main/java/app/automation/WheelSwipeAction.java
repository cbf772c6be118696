package app.automation;

import android.graphics.Point;

import moe.heroman.eventtest.common.TouchInjector;

/**
 * WheelSwipeAction — the key action of a mouse_scroll node, bound to the wheel keys 512 (up) and 513
 * (down): each step swipes length px through center, vertically or horizontally, the finger moving
 * as a touch scroll does (wheel down: up or left; reversed when inverted); steps closer together
 * than minDelay ms are dropped.
 */
public final class WheelSwipeAction extends Action {
    public final Point center;
    public final int length;
    public final int minDelay;
    public final boolean vertical;
    public final boolean inverted;
    /** When the last swipe started; guarded by this. */
    private long last;

    public WheelSwipeAction(Point center, int length, int minDelay, boolean vertical, boolean inverted) {
        this.center = center;
        this.length = length;
        this.minDelay = minDelay;
        this.vertical = vertical;
        this.inverted = inverted;
    }

    @Override
    public final void start2(int keyCode) {
        synchronized (this) {
            long now = System.currentTimeMillis();
            if (now - last < minDelay) {
                return;
            }
            last = now;
        }
        int half = (keyCode == 512) != inverted ? length / 2 : -length / 2;
        int x1 = vertical ? center.x : center.x - half, y1 = vertical ? center.y - half : center.y;
        int x2 = vertical ? center.x : center.x + half, y2 = vertical ? center.y + half : center.y;
        int id = TouchInjector.down(x1, y1);
        try {
            // The node gives no swipe time: each swipe takes the minimum interval, so none overlap.
            SwipeGesture.glide(id, x1, y1, x2, y2, minDelay);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        } finally {
            TouchInjector.up(id, x2, y2);
        }
    }
}
