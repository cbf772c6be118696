package app.activation;

import android.content.Context;
import android.content.SharedPreferences;

import app.popup.PendingTask;
import app.settings3.ActivationFragment;
import app.settings3.AdbSetupFragment;
import app.settings3.DeveloperOptionsFragment;
import app.settings3.ShizukuFragment;
import app.settings3.UiTask;
import app.ui.UiUtils;
import app.ui2.MainThreadTask;

import moe.heroman.eventtest.App;

/**
 * 激活状态分发器
 */
public final class ActivationDispatcher implements ActivationListener {
    public final Object target;
    /**
     * 0 forwards to ActivationManager. 1 to 3 and any other value forward to the matching settings
     * fragment.
     */
    public final int kind;

    public ActivationDispatcher(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onError(String message) {
        // Errors can come from the activation threads, so the fragment cases hop to the UI thread.
        // They drop the message when the g()/o() check fails.
        switch (kind) {
            case 0:
                ActivationManager manager = (ActivationManager) this.target;
                // The state is reset to idle before listeners run, so a listener can start a new
                // activation from inside onError.
                manager.state = 1;
                // Iterates a copy so listeners may remove themselves during the callback.
                Object[] listeners = manager.listeners.toArray();
                for (Object listener : listeners) {
                    ((ActivationListener) listener).onError(message);
                }
                ((ActivationManager) this.target).notifyListeners(1);
                break;
            case 1:
                ActivationFragment activationFragment = (ActivationFragment) this.target;
                if (activationFragment.getActivity() != null && activationFragment.isAdded()) {
                    activationFragment.getActivity().runOnUiThread(new MainThreadTask(this, 29, message));
                    break;
                }
                break;
            case 2:
                ShizukuFragment shizukuFragment = (ShizukuFragment) this.target;
                if (shizukuFragment.getActivity() != null && shizukuFragment.isAdded()) {
                    shizukuFragment.getActivity().runOnUiThread(new UiTask(this, 1, message));
                    break;
                }
                break;
            case 3:
                DeveloperOptionsFragment optionsFragment = (DeveloperOptionsFragment) this.target;
                if (optionsFragment.getActivity() != null && optionsFragment.isAdded()) {
                    optionsFragment.getActivity().runOnUiThread(new UiTask(this, 2, message));
                    break;
                }
                break;
            default:
                AdbSetupFragment adbSetupFragment = (AdbSetupFragment) this.target;
                if (adbSetupFragment.getActivity() != null && adbSetupFragment.isAdded()) {
                    adbSetupFragment.getActivity().runOnUiThread(new UiTask(this, 3, message));
                    break;
                }
                break;

        }
    }

    @Override
    public final void onStateChanged(int state) {
        switch (kind) {
            case 0:
                ActivationManager manager = (ActivationManager) this.target;
                // Only the state is stored here. mode is left as it was, so stopActivation still
                // knows which path to stop.
                manager.state = state;
                // 激活成功时记录所用模式
                if (state == 3 && ((ActivationManager) this.target).mode != 0) {
                    int currentMode = ((ActivationManager) this.target).mode;

                    // apply() writes in the background, so a read right after this may still see
                    // the old value.
                    SharedPreferences prefs = App.appContext.getSharedPreferences("touch_activation", Context.MODE_PRIVATE);
                    prefs.edit().putString("last_successful_mode", UiUtils.modeName(currentMode)).apply();

                    String modeName = UiUtils.modeName(currentMode);
                }
                ((ActivationManager) this.target).notifyListeners(state);
                break;
            case 1:
                ActivationFragment activationFragment = (ActivationFragment) this.target;
                if (activationFragment.getActivity() != null && activationFragment.isAdded()) {
                    // Like onError, the state change is lost if the fragment fails the g()/o()
                    // check.
                    activationFragment.getActivity().runOnUiThread(new PendingTask(this, state, 1));
                    break;
                }
                break;
            case 2:
                ShizukuFragment shizukuFragment = (ShizukuFragment) this.target;
                if (shizukuFragment.getActivity() != null && shizukuFragment.isAdded()) {
                    shizukuFragment.getActivity().runOnUiThread(new PendingTask(this, state, 2));
                    break;
                }
                break;
            case 3:
                DeveloperOptionsFragment optionsFragment = (DeveloperOptionsFragment) this.target;
                if (optionsFragment.getActivity() != null && optionsFragment.isAdded()) {
                    optionsFragment.getActivity().runOnUiThread(new PendingTask(this, state, 3));
                    break;
                }
                break;
            default:
                AdbSetupFragment adbSetupFragment = (AdbSetupFragment) this.target;
                if (adbSetupFragment.getActivity() != null && adbSetupFragment.isAdded()) {
                    adbSetupFragment.getActivity().runOnUiThread(new PendingTask(this, state, 5));
                    break;
                }
                break;
        }
    }
}
