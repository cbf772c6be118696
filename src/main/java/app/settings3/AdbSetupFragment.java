package app.settings3;

import android.content.Intent;
import android.net.nsd.NsdManager;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.NotificationManagerCompat;
import androidx.fragment.app.Fragment;

import com.google.android.material.button.MaterialButton;

import java.util.HashMap;

import app.activation.ActivationDispatcher;
import app.activation.ActivationManager;
import app.activation.AdbPort;
import app.activation.WirelessTask;
import app.overlay.ActionClickListener;
import app.settings2.ViewClickListener;
import app.ui2.ClickDispatcher;
import app.view.EdgeInsetsHelper;
import moe.heroman.eventtest.R;

/**
 * AdbSetupFragment — the wireless-debugging checklist, the sibling of DeveloperOptionsFragment: 1
 * notification permission (the pairing code is typed into a notification), 2 developer options, 3
 * USB debugging, 4 wireless debugging, 5 pairing (the connection is probed once a port is known),
 * 6 activation over wireless ADB. Each step's button acts through ActionClickListener.
 */
public final class AdbSetupFragment extends Fragment {
    public static final int[] TITLES = {R.string.adb_step_1_title, R.string.dev_step_1_title, R.string.adb_step_3_title,
            R.string.adb_step_4_title, R.string.adb_step_5_title, R.string.adb_step_6_title};
    public static final int[] HELPS = {R.string.adb_step_1_help, R.string.dev_step_1_help, R.string.adb_step_3_help,
            R.string.adb_step_4_help, R.string.adb_step_5_help, R.string.adb_step_6_help};
    public static final int[] BUTTONS = {R.string.permission_notification, R.string.adb_btn_open, R.string.adb_btn_open,
            R.string.adb_btn_open, R.string.adb_btn_pair, R.string.adb_btn_activate};
    public final HashMap<Integer, StepStatus> stepStates = new HashMap<>();
    public final HashMap<Integer, MaterialButton> stepButtons = new HashMap<>();
    public final ActivityResultLauncher<String> resultLauncher =
            registerForActivityResult(new ActivityResultContracts.RequestPermission(), new AdbCallbacks(this));
    public ActivationManager pairingManager;
    public ActivationDispatcher dispatcher;
    public LinearLayout container;
    /** Step 5's title, which shows the connection status. */
    public TextView statusText;
    public AdbPortDiscovery discovery;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_developer_options, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Toolbar toolbar = view.findViewById(R.id.settings_toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_left);
        toolbar.setTitle(R.string.adb_setup_title);
        toolbar.setNavigationOnClickListener(new ViewClickListener(17, this));
        EdgeInsetsHelper.applyTopInsets(view.findViewById(R.id.header));
        container = view.findViewById(R.id.steps_container);
        EdgeInsetsHelper.applyBottomInsets(container);
        pairingManager = ActivationManager.getInstance();
        for (int step = 1; step <= 6; step++) {
            stepStates.put(step, StepStatus.NOT_DONE);
            addStep(step);
        }
        dispatcher = new ActivationDispatcher(4, this);
        pairingManager.addListener(dispatcher);
        // The connect port the phone announces reaches AdbCallbacks, which rechecks the steps with it.
        discovery = new AdbPortDiscovery(requireContext().getSystemService(NsdManager.class), new AdbCallbacks(this));
        discovery.nsd.discoverServices("_adb-tls-connect._tcp", NsdManager.PROTOCOL_DNS_SD, discovery);
    }

    public final void addStep(int step) {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.item_dev_option, container, false);
        ((TextView) view.findViewById(R.id.step_number)).setText(String.valueOf(step));
        TextView titleView = view.findViewById(R.id.step_title);
        titleView.setText(TITLES[step - 1]);
        if (step == 5) {
            statusText = titleView;
        }
        String title = getString(TITLES[step - 1]);
        StepInfo info = new StepInfo(title, title, getString(HELPS[step - 1]), getString(BUTTONS[step - 1]));
        ImageButton infoButton = view.findViewById(R.id.info_button);
        infoButton.setOnClickListener(new ClickDispatcher(this, 10, info));
        MaterialButton actionButton = view.findViewById(R.id.action_button);
        stepButtons.put(step, actionButton);
        updateStepButton(step, info.buttonText);
        actionButton.setOnClickListener(new ActionClickListener(this, step, info, 6));
        container.addView(view);
    }

    @Override
    public void onResume() {
        super.onResume();
        checkPairingProgress();
    }

    /** Reads every step's state again and restyles the buttons; a known port is probed. */
    public final void checkPairingProgress() {
        if (!isAdded()) {
            return;
        }
        set(1, NotificationManagerCompat.from(requireContext()).areNotificationsEnabled());
        set(2, Settings.Global.getInt(requireContext().getContentResolver(), "development_settings_enabled", 0) == 1);
        set(3, Settings.Global.getInt(requireContext().getContentResolver(), "adb_enabled", 0) == 1);
        set(4, Settings.Global.getInt(requireContext().getContentResolver(), "adb_wifi_enabled", 0) == 1);
        int port = pairingManager.lastPort > 0 ? pairingManager.lastPort : AdbPort.wireless();
        if (port > 0) {
            new Thread(new WirelessTask(pairingManager.wirelessActivator, new AdbCallbacks(this), port)).start();
        }
        boolean wireless = pairingManager.mode == 4;
        stepStates.put(6, wireless && pairingManager.state == 3 ? StepStatus.DONE
                : wireless && pairingManager.state == 2 ? StepStatus.IN_PROGRESS : StepStatus.NOT_DONE);
        for (int step = 1; step <= 6; step++) {
            updateStepButton(step, getString(BUTTONS[step - 1]));
        }
    }

    private void set(int step, boolean done) {
        stepStates.put(step, done ? StepStatus.DONE : StepStatus.NOT_DONE);
    }

    /** The probe's result: 1 connected, 2 not paired, 3 failed. */
    public final void showConnectionStatus(int status) {
        set(5, status == 1);
        statusText.setText(status == 1 ? R.string.adb_status_connected
                : status == 2 ? R.string.adb_status_not_paired : R.string.adb_status_failed);
        updateStepButton(5, getString(BUTTONS[4]));
    }

    /** A step that is not done shows text and can be used; otherwise its button is disabled. */
    public final void updateStepButton(int step, String text) {
        MaterialButton button = stepButtons.get(step);
        StepStatus status = stepStates.get(step);
        if (button == null || status == null) {
            return;
        }
        button.setText(status == StepStatus.DONE ? getString(R.string.dev_btn_done) : text);
        button.setEnabled(status == StepStatus.NOT_DONE);
    }

    public final void openDeveloperSettings() {
        try {
            startActivity(new Intent(Settings.ACTION_APPLICATION_DEVELOPMENT_SETTINGS));
        } catch (Exception e) {
            startActivity(new Intent(Settings.ACTION_SETTINGS));
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        pairingManager.removeListener(dispatcher);
        discovery.nsd.stopServiceDiscovery(discovery);
    }
}
