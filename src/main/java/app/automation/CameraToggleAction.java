package app.automation;

import android.graphics.Point;

import input.keys.MouseRelInputManager;
import input.keys.RelativeMouseWorker;

/**
 * CameraToggleAction — the toggle key of a camera (fps_view) node: a press switches the camera look
 * at anchor off (its touch lifted, mouse motion and the rest of a move dropped) or on again; in hold
 * mode (0) the release switches it back.
 */
public final class CameraToggleAction extends Action {
    public final Point anchor;
    public final int mode;

    public CameraToggleAction(Point anchor, int mode) {
        this.anchor = anchor;
        this.mode = mode;
    }

    @Override
    public final void start2(int keyCode) {
        toggle();
    }

    @Override
    public final void stop(int keyCode) {
        if (mode == 0) {
            toggle();
        }
    }

    /** The node's camera touch is the worker MouseRelInputManager made at its position. */
    private void toggle() {
        MouseRelInputManager manager = MouseRelInputManager.getInstance();
        synchronized (manager) {
            for (RelativeMouseWorker worker : manager.workers) {
                if (worker.anchorX == anchor.x && worker.anchorY == anchor.y) {
                    synchronized (worker.lock) {
                        worker.paused = !worker.paused;
                        worker.releaseCursor();
                        worker.restX = 0;
                        worker.restY = 0;
                    }
                }
            }
        }
    }
}
