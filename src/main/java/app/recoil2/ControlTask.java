package app.recoil2;

import app.recoil.RecoilController;
import input.keys.MouseRelInputManager;

/**
 * ControlTask — run on the recoil executor when fire is released with recoil recovery cancelled
 * (kind 1): the compensation stops at once, and the pull-down the burst sent is given back (moved
 * up through the same mouse drag), so the game's own recovery after the burst does not drag the
 * aim down.
 */
public final class ControlTask implements Runnable {
    public final RecoilManager manager;
    public final int kind;
    /** The sum of the burst this release ends, taken at the release; null when fire started none. */
    private final int[] burst;

    public ControlTask(RecoilManager manager, int kind) {
        this.manager = manager;
        this.kind = kind;
        RecoilController worker = manager.recoilWorker;
        burst = worker != null && worker.running ? worker.sentTotal : null;
    }

    @Override
    public final void run() {
        RecoilController worker = manager.recoilWorker;
        if (worker != null && burst != null) {
            synchronized (worker) {
                // Not a burst that fire, pressed again at once, has started since.
                if (worker.sentTotal == burst) {
                    worker.stop();
                    worker.lastValue = 0;
                }
            }
            // On the worker's own thread, after the tick under way at the release.
            worker.executor.execute(() -> {
                if (burst[0] > 0) {
                    MouseRelInputManager.getInstance().dispatchMove(0, -burst[0]);
                }
            });
        }
    }
}
