/*
 * Shows a four-step checklist: developer options, USB debugging, an adb TCP port, and a fourth
 * step that follows ActivationManager. onViewCreated seeds each step's state, builds one row per
 * step through addStep, registers a listener with the ActivationManager singleton and posts a poll
 * task on the main looper. onResume re-reads the two system settings for steps 1 and 2, calls
 * refreshAdbPort for step 3 and reads the watcher for step 4. stateByStep and buttonByStep are
 * both keyed by step number, and updateStepButton turns a step's state into its button label and
 * enabled flag. onDestroyView removes the poll task and the listener again.
 */
package app.settings3;

import app.activation.ActivationDispatcher;
import app.activation.ActivationManager;
import app.overlay.ActionClickListener;
import app.settings2.ViewClickListener;
import app.ui2.ClickDispatcher;
import app.ui2.TaskRunnable;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.google.android.material.button.MaterialButton;

import app.view.EdgeInsetsHelper;

import app.util.ColorUtil;

import java.lang.reflect.Method;
import java.util.HashMap;

import moe.heroman.eventtest.R;

public class DeveloperOptionsFragment extends Fragment {

  /**
   * Maps a step number (1 to 4) to its SetupState. A step with no entry here makes
   * updateStepButton return without touching the button.
   */
  public final HashMap<Integer, SetupState> stateByStep;
  public final HashMap<Integer, MaterialButton> buttonByStep; // int -> MaterialButton
  /**
   * Holds step 3's title view, which doubles as the port status line. It stays null until
   * addStep(3) has run, and updateAdbPortText does nothing while it is null.
   */
  public TextView statusText;
  public LinearLayout container;
  public ActivationManager adbWatcher;
  public ActivationDispatcher adbListener;
  public Handler handler;
  public TaskRunnable pollTask;
  /**
   * Holds the last port refreshAdbPort saw, with -1 meaning none. Views and step 3 are only
   * updated when a new reading differs from this value.
   */
  public int adbPort;

  public DeveloperOptionsFragment() {
    this.stateByStep = new HashMap<>();
    this.buttonByStep = new HashMap<>();
    // Starting at -1 means that a first refreshAdbPort finding no port changes nothing. Step 3
    // then keeps the state seeded in onViewCreated.
    this.adbPort = -1;
  }

  /**
   * Inflates one row into container, so container must already be set. The button is registered
   * before updateStepButton runs, so the first label follows whatever state stateByStep already
   * holds for this step.
   */
  public final void addStep(int stepNumber, StepInfo stepInfo) {
    Context context = this.getContext();

    View view = LayoutInflater.from(context).inflate(R.layout.item_dev_option, this.container, false);

    ((TextView) view.findViewById(R.id.step_number)).setText(String.valueOf(stepNumber));

    TextView title = view.findViewById(R.id.step_title);
    title.setText(stepInfo.title);

    // Step 3's title is kept so that updateAdbPortText can replace it with the connected-port
    // text.
    if (stepNumber == 3) {
      this.statusText = title;
    }

    ImageButton infoButton = (ImageButton) view.findViewById(R.id.info_button);
    // The info button is only shown when both infoTitle and infoBody are present. Otherwise it is
    // removed from the layout.
    if (stepInfo.infoTitle != null && stepInfo.infoBody != null) {
      infoButton.setVisibility(View.VISIBLE);
      infoButton.setOnClickListener(new ClickDispatcher(this, 9, stepInfo));
    }
    else {
      infoButton.setVisibility(View.GONE);
    }

    MaterialButton actionButton = (MaterialButton) view.findViewById(R.id.action_button);
    this.buttonByStep.put(stepNumber, actionButton);
    updateStepButton(stepNumber, stepInfo.buttonText);

    actionButton.setOnClickListener(new ActionClickListener(this, stepNumber, stepInfo, 5));

    this.container.addView(view);
  }

  @Override
  public final void onViewCreated(View view, Bundle savedInstanceState) {
    Toolbar toolbar = view.findViewById(R.id.settings_toolbar);
    toolbar.setNavigationIcon(R.drawable.ic_arrow_left);

    {
      // The navigation icon is tinted with the same color as the title so the two match in day and
      // night themes.
      Drawable icon = toolbar.getNavigationIcon();
      if (icon != null) {
        int color = ContextCompat.getColor(requireContext(), R.color.day_night_black);
        icon.setTint(color);
      }
    }

    int color = ContextCompat.getColor(requireContext(), R.color.day_night_black);
    toolbar.setTitleTextColor(color);
    toolbar.setTitle(R.string.dev_options_title);

    toolbar.setNavigationOnClickListener(new ViewClickListener(18, this));

    View header = view.findViewById(R.id.header);
    EdgeInsetsHelper.applyTopInsets(header);

    this.container = (LinearLayout) view.findViewById(R.id.steps_container);
    EdgeInsetsHelper.applyBottomInsets(this.container);

    // States must be in place before the addStep calls, because addStep renders each button from
    // them. Step 3 starts IN_PROGRESS, so its button shows the open-adb label but stays disabled.
    this.stateByStep.put(1, SetupState.NOT_DONE);
    this.stateByStep.put(2, SetupState.NOT_DONE);
    this.stateByStep.put(3, SetupState.IN_PROGRESS);
    // adbPort is reset so that a re-created view detects the port again instead of matching a
    // stale value.
    this.adbPort = -1;
    this.stateByStep.put(4, SetupState.NOT_DONE);

    this.addStep(1, new StepInfo(
      getString(R.string.dev_step_1_title),
      getString(R.string.dev_step_1_desc),
      getString(R.string.dev_step_1_help),
      getString(R.string.dev_btn_already_enabled)
    ));

    this.addStep(2, new StepInfo(
      getString(R.string.dev_step_2_title),
      getString(R.string.dev_step_2_desc),
      getString(R.string.dev_step_2_help),
      getString(R.string.dev_btn_already_enabled)
    ));

    this.addStep(3, new StepInfo(
      getString(R.string.dev_step_3_title),
      getString(R.string.dev_step_3_desc),
      getString(R.string.dev_step_3_help),
      getString(R.string.dev_btn_open_adb)
    ));

    this.addStep(4, new StepInfo(
      getString(R.string.dev_step_4_title),
      getString(R.string.dev_step_4_desc),
      getString(R.string.dev_step_4_help),
      getString(R.string.dev_btn_go_back)
    ));

    this.adbWatcher = ActivationManager.getInstance();
    this.adbListener = new ActivationDispatcher(3, this);
    // The listener stays registered until onDestroyView removes it.
    this.adbWatcher.addListener(this.adbListener);

    this.handler = new Handler(Looper.getMainLooper());
    this.pollTask = new TaskRunnable(23, this);

    // Posted once here. onDestroyView() removes it again and also unregisters adbListener.
    this.handler.post(this.pollTask);
  }

  /**
   * Reads the adb TCP port through the hidden android.os.SystemProperties class by reflection. It
   * tries service.adb.tcp.port first and falls back to persist.adb.tcp.port. Any reflection
   * failure leaves port at -1. Example: service gives -1 and persist gives 5555, so port becomes
   * 5555. Step 3 becomes DONE, the status shows 5555 and watcher.lastPort becomes 5555. A repeat
   * call that reads 5555 again changes nothing.
   */
  public final void refreshAdbPort() {
    int port = -1;

    try {
      Class systemProperties = Class.forName("android.os.SystemProperties");
      Method getInt = systemProperties.getMethod("getInt", String.class, int.class);
      port = (Integer) getInt.invoke(null, "service.adb.tcp.port", -1);
      if (port == -1) {
        port = (Integer) getInt.invoke(null, "persist.adb.tcp.port", -1);
      }
    }
    catch (Exception ignored) {}

    if (port != adbPort) {
      adbPort = port;
      // Only positive values count as a port. A reading of 0 takes the same path as -1.
      if (port > 0) {
        stateByStep.put(3, SetupState.DONE);
        updateAdbPortText(port);
        ActivationManager watcher = adbWatcher;
        if (watcher != null) {
          watcher.lastPort = port;
        }
      }
      else {
        stateByStep.put(3, SetupState.IN_PROGRESS);
        updateAdbPortText(-1);
        ActivationManager watcher = adbWatcher;
        if (watcher != null) {
          watcher.lastPort = -1;
        }
      }
      // The button text passed here only matters for NOT_DONE, and this method never puts step 3
      // into that state.
      updateStepButton(3, getString(R.string.dev_btn_open_adb));
    }
  }

  @Override
  public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    return inflater.inflate(R.layout.fragment_developer_options, container, false);
  }

  /**
   * Does nothing until step 3's row exists. A positive port is formatted into the connected text;
   * anything else restores the step 3 title.
   */
  public final void updateAdbPortText(int port) {
    TextView status = this.statusText;
    if (status == null) {
      return;
    }
    if (port > 0) {
      status.setText(this.getString(R.string.dev_car_connected, port));
    }
    else {
      status.setText(this.getString(R.string.dev_step_3_title));
    }
  }

  /**
   * Applies a step's state to its button. Only NOT_DONE on steps 1, 2 and 4 leaves the button
   * enabled; every other combination disables it. buttonText is used for NOT_DONE and for
   * IN_PROGRESS on steps 1 and 2. Example: step 4 IN_PROGRESS shows the back-home label and is
   * disabled.
   */
  public final void updateStepButton(int stepNumber, String buttonText) {
    MaterialButton button = this.buttonByStep.get(stepNumber);
    if (button == null) {
      return;
    }
    SetupState state = this.stateByStep.get(stepNumber);
    if (state == null) {
      return;
    }
    switch (state) {
      case NOT_DONE: {
        button.setText(buttonText);
        // Step 3 is never clickable, whatever its state.
        button.setEnabled(stepNumber != 3);
        break;
      }
      case IN_PROGRESS: {
        if (stepNumber == 4) {
          button.setText(R.string.dev_btn_back_home);
        }
        else if (stepNumber == 3) {
          button.setText(R.string.dev_btn_open_adb);
        }
        else {
          button.setText(buttonText);
        }
        button.setEnabled(false);
        break;
      }
      case DONE: {
        // A DONE step outside 1 to 4 keeps its previous text but is still disabled.
        if (stepNumber == 1 || stepNumber == 2) {
          button.setText(R.string.dev_btn_done);
        }
        else if (stepNumber == 3) {
          button.setText(R.string.dev_btn_done_return);
        }
        else if (stepNumber == 4) {
          button.setText(R.string.dev_btn_done_back);
        }
        button.setEnabled(false);
        break;
      }
    }
  }

  @Override
  public final void onDestroyView() {
    super.onDestroyView();

    Handler handler = this.handler;
    if (handler != null) {
      TaskRunnable pollTask = this.pollTask;
      if (pollTask != null) {
        // Drops any pending run of the poll task so it cannot fire after the view is gone.
        handler.removeCallbacks(pollTask);
      }
    }

    this.handler = null;
    this.pollTask = null;

    ActivationManager adbWatcher = this.adbWatcher;
    if (adbWatcher != null) {
      ActivationDispatcher adbListener = this.adbListener;
      if (adbListener != null) {
        adbWatcher.removeListener(adbListener);
      }
    }
  }

  @Override
  public final void onResume() {
    // NOT_DONE is the fallback state for steps 1 and 2 when their setting is off.
    SetupState setupState = SetupState.NOT_DONE;
    super.onResume();

    {
      boolean enabled;
      // A missing development_settings_enabled value reads as 0 and counts as off. Unlike the adb
      // read below, this read is not wrapped in a try.
      if (1 != Settings.Global.getInt(this.requireContext().getContentResolver(), "development_settings_enabled", 0)) {
        enabled = false;
      }
      else {
        enabled = true;
      }
      if (enabled) {
        this.stateByStep.put(1, SetupState.DONE);
        updateStepButton(1, getString(R.string.dev_btn_already_enabled));
      }
      else {
        this.stateByStep.put(1, setupState);
        updateStepButton(1, getString(R.string.dev_btn_already_enabled));
      }
    }

    {
      boolean enabled;
      try {
        // Any exception while reading adb_enabled is treated as debugging being off.
        enabled = 1 == Settings.Global.getInt(this.requireContext().getContentResolver(), "adb_enabled", 0);
      }
      catch (Exception ignored) {
        enabled = false;
      }
      if (enabled) {
        this.stateByStep.put(2, SetupState.DONE);
        updateStepButton(2, getString(R.string.dev_btn_already_enabled));
      }
      else {
        stateByStep.put(2, setupState);
        updateStepButton(2, getString(R.string.dev_btn_already_enabled));
      }
    }

    // Called on every resume so a port enabled or disabled while away is picked up.
    refreshAdbPort();

    ActivationManager watcher = this.adbWatcher;
    if (watcher != null) {
      // The switch below maps watcher.state, held in mode, while the gate checks watcher.mode,
      // held in mod.
      int mode = watcher.state;
      ActivationManager ass2 = adbWatcher;
      int mod = ass2.mode;

      // Step 4 is recomputed only for watcher mode 0 or 3 and otherwise keeps its last state. An
      // ordinal result of 1 gives IN_PROGRESS, 2 gives DONE, and anything else NOT_DONE.
      if (mod == 3 || mod == 0) {
        switch (ColorUtil.ordinal(mode)) {
          case 1: {
            stateByStep.put(4, SetupState.IN_PROGRESS);
            break;
          }
          case 2: {
            stateByStep.put(4, SetupState.DONE);
            break;
          }
          default: {
            stateByStep.put(4, SetupState.NOT_DONE);
            break;
          }
        }
        // Step 4's button is re-rendered only when the gate above recomputed its state.
        updateStepButton(4, getString(R.string.dev_btn_go_back));
      }
    }
  }

}
