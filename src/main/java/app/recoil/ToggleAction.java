/*
 * Action that turns a recoil feature on when its input starts and, in hold mode, off again when
 * the input stops or the action is reset. kind picks the target. Kind 0 sets a
 * GeneralRecognitionController's ready flag and passes it on to that controller's overlay view.
 * Kind 1 switches a RecoilManager's horizontal recoil. The pending flag makes stop and reset act
 * at most once after each start2.
 */
package app.recoil;

import app.automation.Action;
import app.recoil2.RecoilManager;

public final class ToggleAction extends Action{

    public final int kind;
    public final Object target;
    /**
     * Chosen by the caller; any value other than 0 behaves as toggle.
     */
    public final int mode; // 0=hold, 1=toggle
    /**
     * Set by start2 and cleared by the first stop or reset after it. It is volatile so a change
     * made on one thread is seen by the next call on another thread.
     */
    public volatile boolean pending = false;

    // Constructor for GeneralRecognitionController
    public ToggleAction(GeneralRecognitionController target, int mode) {
        this.kind = 0;
        this.target = target;
        this.mode = mode;
        this.priority = 1;
    }

    // Constructor for RecoilManager
    public ToggleAction(RecoilManager target, int mode) {
        this.kind = 1;
        this.target = target;
        this.mode = mode;
        this.priority = 1;
    }

    @Override
    public final void reset() {
        switch(kind) {
            case 0 -> {
                // In toggle mode, reset only clears pending and leaves the toggled state as it is;
                // only hold mode turns the feature off.
                if (!pending) return;
                pending = false;
                GeneralRecognitionController ctrl = (GeneralRecognitionController) target;
                if (ctrl == null) return;
                if (mode == 0) {
                    ctrl.ready = false;
                    ctrl.overlayView.setRecoilManuallyEnabled(ctrl.ready);
                }
            }
            default -> {
                if (!pending) return;
                pending = false;
                RecoilManager recoilMgr = (RecoilManager) target;
                if (recoilMgr == null) return;
                if (mode == 0) {
                    // Reset and stop both turn horizontal recoil off in hold mode, so whichever
                    // runs first does the work and the other returns early.
                    recoilMgr.setHorizontalRecoil(false);
                }
            }
        }
    }

    @Override
    public final void start2(int event) {
        switch(kind) {
            case 0 -> {
                pending = true;
                GeneralRecognitionController ctrl = (GeneralRecognitionController) target;
                if (ctrl == null) return;
                if (mode == 0) { // hold: enable for duration
                    ctrl.ready = true;
                    ctrl.overlayView.setRecoilManuallyEnabled(ctrl.ready);
                } else { // toggle
                    // Flips on every start: the first press sets ready from false to true, and the
                    // second press sets it back to false.
                    ctrl.ready = !ctrl .ready;
                    ctrl.overlayView.setRecoilManuallyEnabled(ctrl.ready);
                }
            }
            default -> {
                pending = true;
                RecoilManager recoilMgr = (RecoilManager) target;
                if (recoilMgr == null) return;
                if (mode == 0) { // hold: enable for duration
                    recoilMgr .setHorizontalRecoil(true);
                } else { // toggle
                    // Reads the manager's current flag, so the toggle stays in step with changes
                    // made outside this action.
                    recoilMgr.setHorizontalRecoil(!recoilMgr.horizontalRecoilEnabled);
                }
            }
        }
    }

    @Override
    public final void stop(int event) {
        switch(kind) {
            case 0 -> {
                if (!pending) return;
                pending = false;
                GeneralRecognitionController ctrl = (GeneralRecognitionController) target;
                if (ctrl == null) return;
                // A hold-mode release always writes false, whatever state the target was in before
                // start2.
                if (mode == 0) {
                    ctrl.ready = false;
                    ctrl.overlayView.setRecoilManuallyEnabled(ctrl.ready);
                }
            }
            default -> {
                if (!pending) return;
                pending = false;
                RecoilManager recoilMgr = (RecoilManager) target;
                if (recoilMgr == null) return;
                if (mode == 0) {
                    recoilMgr.setHorizontalRecoil(false);
                }
            }
        }
    }
}
