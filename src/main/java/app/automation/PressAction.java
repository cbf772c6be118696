package app.automation;

import android.graphics.Point;

import java.util.ArrayList;

import moe.heroman.eventtest.common.TouchInjector;

/**
 * PressAction — holds fingers down while its key is held: one at each point, each put down its
 * delay (ms after the key press) later; all are lifted when the key is released.
 */
public final class PressAction extends AreaAction {
    public final Point[] points;
    public final int[] delays;
    /** Pointer ids and positions of the fingers down: {id, x, y}. */
    private final ArrayList<int[]> down = new ArrayList<>();
    /** Counts presses, so that a release ends the press being played. */
    private int press;

    public PressAction(Point[] points, int[] delays, int width, int height) {
        this.points = points;
        this.delays = delays;
        this.center = points[0];
        // A node without a size is drawn 60 px square in the editor.
        this.width = width > 0 ? width : 60;
        this.height = height > 0 ? height : 60;
    }

    @Override
    public final void start2(int keyCode) {
        int current;
        synchronized (down) {
            current = ++press;
        }
        long start = System.currentTimeMillis();
        for (int i = 0; i < points.length; i++) {
            long wait = start + delays[i] - System.currentTimeMillis();
            try {
                if (wait > 0) {
                    Thread.sleep(wait);
                }
            } catch (InterruptedException e) {
                return;
            }
            synchronized (down) {
                if (current != press) {
                    return;
                }
                down.add(new int[]{TouchInjector.down(points[i].x, points[i].y), points[i].x, points[i].y});
            }
        }
    }

    @Override
    public final void stop(int keyCode) {
        synchronized (down) {
            press++;
            for (int[] finger : down) {
                TouchInjector.up(finger[0], finger[1], finger[2]);
            }
            down.clear();
        }
    }

    @Override
    public final void reset() {
        stop(0);
    }
}
