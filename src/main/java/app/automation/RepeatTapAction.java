package app.automation;

import android.graphics.Point;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;

import input.keys.KeyInputManager;
import moe.heroman.eventtest.common.TouchInjector;

/**
 * RepeatTapAction — the key action of a continuous-tap node: while its key is held it taps at
 * center, each tap held pressMs and followed by releaseMs.
 */
public final class RepeatTapAction extends AreaAction {
    public final int pressMs;
    public final int releaseMs;
    /** The running taps, on the key executor. */
    private volatile Future<?> tapping;

    public RepeatTapAction(Point center, int pressMs, int releaseMs, int width, int height) {
        this.center = center;
        this.pressMs = pressMs;
        this.releaseMs = releaseMs;
        this.width = width;
        this.height = height;
    }

    /** The taps run as their own task, so that a release in the same task as the press ends them. */
    @Override
    public final void start2(int keyCode) {
        ExecutorService executor = KeyInputManager.getInstance().executor;
        if (executor != null && tapping == null) {
            tapping = executor.submit(this::tap);
        }
    }

    private void tap() {
        try {
            while (true) {
                int id = TouchInjector.down(center.x, center.y);
                try {
                    Thread.sleep(pressMs);
                } finally {
                    TouchInjector.up(id, center.x, center.y);
                }
                Thread.sleep(releaseMs);
            }
        } catch (InterruptedException e) {
            // The key was released or a new mapping came.
        }
    }

    @Override
    public final void stop(int keyCode) {
        Future<?> running = tapping;
        tapping = null;
        if (running != null) {
            running.cancel(true);
        }
    }

    @Override
    public final void reset() {
        stop(0);
    }
}
