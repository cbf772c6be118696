package moe.heroman.eventtest.common;

import java.util.concurrent.atomic.AtomicInteger;

import moe.heroman.eventtest.shellprocess.TouchService;

/**
 * TouchInjector — stand-in for the touch injection of the privileged touch process (TouchService,
 * run as et_touch), which on a device receives the app's touches through the bridge binder. Here
 * the touches go to the process's stand-in, TouchService, which records them; pointer ids are handed
 * out so that callers pair down, move and up.
 */
public final class TouchInjector {
    private static final AtomicInteger nextId = new AtomicInteger();

    private TouchInjector() {}

    /** Puts a finger down at x, y and returns its pointer id. */
    public static int down(int x, int y) {
        int id = nextId.incrementAndGet();
        TouchService.instance.inject(TouchService.DOWN, id, x, y);
        return id;
    }

    public static void move(int id, int x, int y) {
        TouchService.instance.inject(TouchService.MOVE, id, x, y);
    }

    public static void up(int id, int x, int y) {
        TouchService.instance.inject(TouchService.UP, id, x, y);
    }
}
