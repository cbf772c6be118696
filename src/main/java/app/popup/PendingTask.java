package app.popup;

import app.activation.ActivationDispatcher;
import app.settings3.ActivationFragment;
import app.settings3.AdbSetupFragment;
import app.settings3.DeveloperOptionsFragment;
import app.settings3.ItemStatus;
import app.settings3.SetupState;
import app.settings3.ShizukuFragment;
import app.util.ColorUtil;
import input.keys.KeyInputManager;
import moe.heroman.eventtest.R;

/**
 * PendingTask — a value handed to a target later: an activation state (kinds 1, 2, 3, 5, on the
 * UI thread of the dispatcher's fragment), a wireless connection test status (4) or a combo key
 * whose debounce ran out (6).
 */
public final class PendingTask implements Runnable {
    public final Object target;
    public final int value;
    public final int kind;

    public PendingTask(Object target, int value, int kind) {
        this.target = target;
        this.value = value;
        this.kind = kind;
    }

    @Override
    public void run() {
        switch (kind) {
            case 1:
                ((ActivationFragment) ((ActivationDispatcher) target).target).updateState(value);
                return;
            case 2: {
                // Step 3 follows the activation state: ordinal 1 in progress, 2 done.
                ShizukuFragment fragment = (ShizukuFragment) ((ActivationDispatcher) target).target;
                int state = ColorUtil.ordinal(value);
                fragment.statusMap.put(3, state == 1 ? ItemStatus.IN_PROGRESS
                        : state == 2 ? ItemStatus.DONE : ItemStatus.NOT_DONE);
                fragment.setButtonStatus(3, fragment.getString(R.string.shizuku_step3_action));
                return;
            }
            case 3: {
                // Step 4 follows the activation state, as in onResume.
                DeveloperOptionsFragment fragment = (DeveloperOptionsFragment) ((ActivationDispatcher) target).target;
                int step = ColorUtil.ordinal(value);
                fragment.stateByStep.put(4, step == 1 ? SetupState.IN_PROGRESS
                        : step == 2 ? SetupState.DONE : SetupState.NOT_DONE);
                fragment.updateStepButton(4, fragment.getString(R.string.dev_btn_go_back));
                return;
            }
            case 4:
                ((AdbSetupFragment) target).showConnectionStatus(value);
                return;
            case 5:
                // The fragment re-reads the activation state itself.
                ((AdbSetupFragment) ((ActivationDispatcher) target).target).checkPairingProgress();
                return;
            default: {
                // The key was not completed into a combo in time: it is a plain press after all,
                // and it cannot complete a combo until it is released.
                KeyInputManager manager = (KeyInputManager) target;
                synchronized (manager.keyLists) {
                    if (manager.timeouts.remove(value) != null) {
                        manager.blockedKeys.add(value);
                        manager.dispatchDown(value);
                    }
                }
            }
        }
    }
}
