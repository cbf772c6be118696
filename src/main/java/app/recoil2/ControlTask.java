package app.recoil2;

import app.recoil.RecoilController;

/**
 * ControlTask — run on the recoil executor when fire is released with recoil recovery cancelled
 * (kind 1): the compensation stops at once and the pull-down not yet sent is dropped, so nothing
 * of it is given back.
 */
public final class ControlTask implements Runnable {
    public final RecoilManager manager;
    public final int kind;

    public ControlTask(RecoilManager manager, int kind) {
        this.manager = manager;
        this.kind = kind;
    }

    @Override
    public final void run() {
        RecoilController worker = manager.recoilWorker;
        if (worker != null) {
            synchronized (worker) {
                worker.stop();
                worker.lastValue = 0;
            }
        }
    }
}
