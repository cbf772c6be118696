/*
 * Connects two callbacks back to AdbSetupFragment. The port observer writes each port into the
 * fragment's pairingManager and may schedule a UI task. The permission-result callback sets step 1
 * in stepStates, redraws that step's button and shows a toast that depends on the result. Both
 * callbacks act only through the fragment passed to the constructor.
 */
package app.settings3;

import android.widget.Toast;

import androidx.activity.result.ActivityResultCallback;
import androidx.lifecycle.Observer;

import app.ui2.TaskRunnable;

import moe.heroman.eventtest.R;

/**
 * onChanged takes a port. Above 0, the port is recorded and, unless pairingManager.state is 3, a task runs
 * on the UI thread. -1 clears the port, and null or other values are ignored.
 */
public final class AdbCallbacks implements Observer<Integer>, ActivityResultCallback<Boolean> {
  public final AdbSetupFragment fragment;

  public AdbCallbacks(AdbSetupFragment fragment) {
    this.fragment = fragment;
  }

  @Override
  public void onChanged(Integer port) {
    AdbSetupFragment fragment = this.fragment;
    if (port != null && port.intValue() > 0) {
      fragment.pairingManager.lastPort = port.intValue();
      // lastPort has already been stored above even when the fragment is detached. Only the UI
      // task is skipped when there is no activity or the fragment is not added.
      if (fragment.getActivity() != null && fragment.isAdded() && fragment.pairingManager.state != 3) {
        fragment.getActivity().runOnUiThread(new TaskRunnable(24, fragment));
      }
    } else if (port != null && port.intValue() == -1) {
      fragment.pairingManager.lastPort = -1;
    }
  }

  @Override
  public void onActivityResult(Boolean granted) {
    AdbSetupFragment fragment = this.fragment;
    if (granted.booleanValue()) {
      // Step 1 is the only step this callback changes. A grant marks it DONE and a denial marks it
      // NOT_DONE, so a later denial undoes an earlier grant.
      fragment.stepStates.put(1, StepStatus.DONE);
      fragment.updateStepButton(1, fragment.getString(R.string.dev_btn_already_enabled));
      Toast.makeText(fragment.getContext(), R.string.dev_test_granted, Toast.LENGTH_SHORT).show();
    } else {
      fragment.stepStates.put(1, StepStatus.NOT_DONE);
      fragment.updateStepButton(1, fragment.getString(R.string.dev_btn_already_enabled));
      Toast.makeText(fragment.getContext(), R.string.dev_test_denied, Toast.LENGTH_SHORT).show();
    }
  }
}
