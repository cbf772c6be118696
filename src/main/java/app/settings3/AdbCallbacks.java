package app.settings3;

import android.widget.Toast;

import app.ui2.TaskRunnable;

import moe.heroman.eventtest.R;

/**
 * b takes a port. Above 0, the port is recorded and, unless pairingManager.state is 3, a task runs
 * on the UI thread. -1 clears the port, and null or other values are ignored.
 */
public final class AdbCallbacks implements androidx.lifecycle.y_2, androidx.activity.result.a_2 {
  public final AdbSetupFragment fragment;

  public AdbCallbacks(AdbSetupFragment fragment) {
    this.fragment = fragment;
  }

  @Override
  public void b(Object obj) {
    Integer port = (Integer) obj;
    AdbSetupFragment fragment = this.fragment;
    if (port != null && port.intValue() > 0) {
      fragment.pairingManager.lastPort = port.intValue();
      if (fragment.g() != null && fragment.o() && fragment.pairingManager.state != 3) {
        fragment.g().runOnUiThread(new TaskRunnable(24, fragment));
      }
    } else if (port != null && port.intValue() == -1) {
      fragment.pairingManager.lastPort = -1;
    }
  }

  @Override
  public void a(Object obj) {
    AdbSetupFragment fragment = this.fragment;
    // A null argument would fail on unboxing. true marks step 1 DONE, and false resets it to
    // NOT_DONE.
    if (((Boolean) obj).booleanValue()) {
      fragment.stepStates.put(1, StepStatus.DONE);
      fragment.updateStepButton(1, fragment.m(R.string.dev_btn_already_enabled));
      Toast.makeText(fragment.i(), R.string.dev_test_granted, Toast.LENGTH_SHORT).show();
    } else {
      fragment.stepStates.put(1, StepStatus.NOT_DONE);
      fragment.updateStepButton(1, fragment.m(R.string.dev_btn_already_enabled));
      Toast.makeText(fragment.i(), R.string.dev_test_denied, Toast.LENGTH_SHORT).show();
    }
  }
}
