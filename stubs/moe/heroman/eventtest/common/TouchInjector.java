package moe.heroman.eventtest.common;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * TouchInjector — stand-in for the touch injection of the privileged touch process (TouchService,
 * run as et_touch), which on a device receives the app's touches through the bridge binder. Here
 * nothing is injected; pointer ids are still handed out so that callers pair down, move and up.
 */
public final class TouchInjector {
    private static final AtomicInteger nextId = new AtomicInteger();

    private TouchInjector() {}

    /** Puts a finger down at x, y and returns its pointer id. */
    public static int down(int x, int y) {
        return nextId.incrementAndGet();
    }

    public static void move(int id, int x, int y) {}

    public static void up(int id, int x, int y) {}
}
