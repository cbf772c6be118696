/*
 * Builds the settings screen in one pass of onCreateView: a touch-mode spinner restored from the
 * last successful activation mode, a compatibility switch backed by SettingsStore, buttons wired
 * to SettingsClickListener by index, and a device-info panel. The hardware-id line first shows a
 * placeholder and is filled in later by BackgroundTask on a separate thread. deleteRecursive and
 * dpToPx are helpers that onCreateView does not call.
 */
package app.settings3;

import app.ui2.BackgroundTask;
import app.ui2.DispatchHolder;
import app.ui2.TaskRunnable;
import app.activation.ActivationManager;
import app.bridge.SettingsStore;
import app.settings.CheckedChangeListener;
import app.ui.UiUtils;
import app.util.ColorUtil;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.util.Size;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import moe.heroman.eventtest.App;
import moe.heroman.eventtest.R;

public class SettingsFragment extends Fragment {
    /**
     * Assigned in onCreateView; null until the view is created.
     */
    public Spinner modeSpinner;

    /**
     * Deletes depth-first: children go before their parent, since File.delete fails on a non-empty
     * directory. listFiles returns null for a plain file, so recursion stops there, and null input
     * is a no-op. The return value of delete is ignored.
     */
    public static void deleteRecursive(File file) {
        if (file == null) {
            return;
        }
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteRecursive(child);
            }
        }
        file.delete();
    }

    /**
     * Multiplies by the display density and rounds to the nearest pixel, e.g. 16 dp at density
     * 2.75 gives 44 px.
     */
    public final int dpToPx(int dp) {
        return Math.round(getResources().getDisplayMetrics().density * dp);
    }

    @Override // androidx.fragment.app.Fragment
    public final View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        View root = layoutInflater.inflate(R.layout.fragment_settings, viewGroup, false);
        this.modeSpinner = (Spinner) root.findViewById(R.id.spinner_mode_selector);
        // Copied into an ArrayList because the list from Arrays.asList is fixed-size and remove
        // would throw on it.
        ArrayList modeEntries = new ArrayList(Arrays.asList(getResources().getTextArray(R.array.touch_mode_entries)));
        // Below API 30 the fourth entry is dropped, so only indices 0 to 2 can be shown.
        if (Build.VERSION.SDK_INT < 30 && modeEntries.size() > 3) {
            modeEntries.remove(3);
        }
        ArrayAdapter adapter = new ArrayAdapter(getContext(), R.layout.item_spinner_custom, modeEntries);
        adapter.setDropDownViewResource(R.layout.item_spinner_custom_dropdown);
        this.modeSpinner.setAdapter(adapter);
        // Posted, so it runs from the UI thread's queue after onCreateView returns rather than
        // during view creation.
        this.modeSpinner.post(new TaskRunnable(22, this));
        ActivationManager.getInstance();
        // Mode 0 is Context.MODE_PRIVATE. A missing key yields null and leaves storedMode at 0.
        String lastSuccessfulMode = App.appContext.getSharedPreferences("touch_activation", 0).getString("last_successful_mode", null);
        int storedMode = 0;
        if (lastSuccessfulMode != null) {
            try {
                storedMode = UiUtils.parseMode(lastSuccessfulMode);
            } catch (IllegalArgumentException unused) {
                // unrecognised mode: no selection is restored
            }
        }
        // 0 means nothing usable was stored, so the spinner keeps its default selection.
        // ColorUtil.ordinal results 0 to 3 map to the same spinner index, e.g. ordinal 2 selects
        // index 2; any other result leaves -1 and nothing is selected.
        if (storedMode != 0) {
            int modeOrdinal = ColorUtil.ordinal(storedMode);
            int spinnerIndex = -1;
            if (modeOrdinal != 0) {
                if (modeOrdinal == 1) {
                    spinnerIndex = 1;
                } else if (modeOrdinal == 2) {
                    spinnerIndex = 2;
                } else if (modeOrdinal == 3) {
                    spinnerIndex = 3;
                }
            } else {
                spinnerIndex = 0;
            }
            // A stored wireless mode has no entry below API 30.
            if (spinnerIndex >= 0 && spinnerIndex < modeEntries.size()) {
                this.modeSpinner.setSelection(spinnerIndex);
            }
        }
        Switch compatSwitch = (Switch) root.findViewById(R.id.switch_force_touch_compat);
        // The checked state is restored before the listener is attached, so restoring it does not
        // fire the listener.
        compatSwitch.setChecked(SettingsStore.getInstance().prefs.getBoolean("force_touch_compat_mode", false));
        compatSwitch.setOnCheckedChangeListener(new CheckedChangeListener(6, this));
        root.findViewById(R.id.btn_btn_touch_configs).setOnClickListener(new SettingsClickListener(this, 0));
        root.findViewById(R.id.btn_btn_foreground_app_list).setOnClickListener(new SettingsClickListener(this, 1));
        root.findViewById(R.id.btn_btn_clear_cache).setOnClickListener(new SettingsClickListener(this, 2));
        View buttonsContainer = root.findViewById(R.id.x_buttons_container);
        // The container is optional in the layout; findViewById returns null when it is absent.
        if (buttonsContainer != null) {
            buttonsContainer.setOnClickListener(new SettingsClickListener(this, 3));
        }
        final TextView deviceInfoView = (TextView) root.findViewById(R.id.tv_tv_device_info);
        final TextView hwidView = (TextView) root.findViewById(R.id.tv_tv_hwid);
        String manufacturer = Build.MANUFACTURER;
        if (manufacturer == null) {
            manufacturer = "";
        }
        String trimmedManufacturer = manufacturer.trim();
        String model = Build.MODEL;
        if (model == null) {
            model = "";
        }
        // Manufacturer and model are trimmed, joined by a space and trimmed again, e.g. " Maker "
        // and "M1" give "Maker M1"; if both are empty the join is " ", which trims to "" and
        // becomes "Unknown".
        String deviceName = trimmedManufacturer.concat(" ").concat(model.trim()).trim();
        if (deviceName.isEmpty()) {
            deviceName = "Unknown";
        }
        String release = Build.VERSION.RELEASE;
        int sdkInt = Build.VERSION.SDK_INT;
        // Example: release "12" with SDK 31 gives "Android 12 (API 31)"; a null release gives
        // "Android  (API 31)" with two spaces.
        StringBuilder androidVersion = new StringBuilder("Android ");
        androidVersion.append(release != null ? release.trim() : "");
        androidVersion.append(" (API ");
        androidVersion.append(sdkInt);
        androidVersion.append(")");
        // Written as width × height of the landscape size reported by the window holder.
        Size landscapeSize = DispatchHolder.getWindowHolder().getLandscapeSize();
        StringBuilder screenSize = new StringBuilder();
        screenSize.append(landscapeSize.getWidth());
        screenSize.append(" × ");
        screenSize.append(landscapeSize.getHeight());
        deviceInfoView.setText(getString(R.string.template_device_info, deviceName, androidVersion.toString(), screenSize.toString()));
        final Context applicationContext = requireContext().getApplicationContext();
        final String hwidTemplate = getString(R.string.template_hwid);
        // Shown right away with "…" in the second slot. The same template goes to BackgroundTask,
        // which runs on a new thread named "hwid-tag" and receives the application context and the
        // view.
        hwidView.setText(String.format(hwidTemplate, "26.0.3 (29)", "…"));
        new Thread(new BackgroundTask(hwidTemplate, applicationContext, hwidView), "hwid-tag").start();
        return root;
    }
}
