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
import android.content.SharedPreferences;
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
    public Spinner modeSpinner;

    /**
     * Deletes children before their parent, because a directory only deletes once it is empty.
     * listFiles returns null for a plain file or on an I/O error, so a null array just skips to
     * the final delete. Failures are not reported.
     */
    public static void deleteRecursive(File file) {
        if (file == null) {
            return;
        }
        File[] listFiles = file.listFiles();
        if (listFiles != null) {
            for (File file2 : listFiles) {
                deleteRecursive(file2);
            }
        }
        file.delete();
    }

    /**
     * Rounds to the nearest pixel. For example, 16 dp at density 2.75 is 44 px.
     */
    public final int dpToPx(int i) {
        return Math.round(getResources().getDisplayMetrics().density * i);
    }

    @Override // androidx.fragment.app.Fragment
    public final View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        View inflate = layoutInflater.inflate(R.layout.fragment_settings, viewGroup, false);
        this.modeSpinner = (Spinner) inflate.findViewById(R.id.spinner_mode_selector);
        ArrayList arrayList = new ArrayList(Arrays.asList(getResources().getTextArray(R.array.touch_mode_entries)));
        // Below API 30, the fourth touch mode entry (index 3) is removed. The size check keeps a
        // shorter array from throwing.
        if (Build.VERSION.SDK_INT < 30 && arrayList.size() > 3) {
            arrayList.remove(3);
        }
        ArrayAdapter arrayAdapter = new ArrayAdapter(getContext(), R.layout.item_spinner_custom, arrayList);
        arrayAdapter.setDropDownViewResource(R.layout.item_spinner_custom_dropdown);
        this.modeSpinner.setAdapter(arrayAdapter);
        this.modeSpinner.post(new TaskRunnable(22, this));
        ActivationManager.getInstance();
        String lastSuccessfulMode = App.appContext.getSharedPreferences("touch_activation", 0).getString("last_successful_mode", null);
        int parseMode = 0;
        if (lastSuccessfulMode != null) {
            try {
                parseMode = UiUtils.parseMode(lastSuccessfulMode);
            } catch (IllegalArgumentException unused) {
                // unrecognised mode: no selection is restored
            }
        }
        // A mode of 0, meaning missing or unparseable, leaves the spinner on its default. Ordinals
        // 0 to 3 map to the same spinner index, and any other ordinal leaves the selection
        // unchanged.
        if (parseMode != 0) {
            int c = ColorUtil.ordinal(parseMode);
            int i = -1;
            if (c != 0) {
                if (c == 1) {
                    i = 1;
                } else if (c == 2) {
                    i = 2;
                } else if (c == 3) {
                    i = 3;
                }
            } else {
                i = 0;
            }
            // A stored wireless mode has no entry below API 30.
            if (i >= 0 && i < arrayList.size()) {
                this.modeSpinner.setSelection(i);
            }
        }
        Switch r6 = (Switch) inflate.findViewById(R.id.switch_force_touch_compat);
        r6.setChecked(((SharedPreferences) SettingsStore.getInstance().prefs).getBoolean("force_touch_compat_mode", false));
        r6.setOnCheckedChangeListener(new CheckedChangeListener(6, this));
        inflate.findViewById(R.id.btn_btn_touch_configs).setOnClickListener(new SettingsClickListener(this, 0));
        inflate.findViewById(R.id.btn_btn_foreground_app_list).setOnClickListener(new SettingsClickListener(this, 1));
        inflate.findViewById(R.id.btn_btn_clear_cache).setOnClickListener(new SettingsClickListener(this, 2));
        View findViewById = inflate.findViewById(R.id.x_buttons_container);
        if (findViewById != null) {
            findViewById.setOnClickListener(new SettingsClickListener(this, 3));
        }
        final TextView textView = (TextView) inflate.findViewById(R.id.tv_tv_device_info);
        final TextView textView2 = (TextView) inflate.findViewById(R.id.tv_tv_hwid);
        String str = Build.MANUFACTURER;
        // Either Build field may be null, so each is treated as empty. If both are blank,
        // "Unknown" is shown.
        if (str == null) {
            str = "";
        }
        String trim = str.trim();
        String str2 = Build.MODEL;
        if (str2 == null) {
            str2 = "";
        }
        String trim2 = trim.concat(" ").concat(str2.trim()).trim();
        if (trim2.isEmpty()) {
            trim2 = "Unknown";
        }
        String str3 = Build.VERSION.RELEASE;
        int i2 = Build.VERSION.SDK_INT;
        StringBuilder m = new StringBuilder("Android ");
        m.append(str3 != null ? str3.trim() : "");
        m.append(" (API ");
        m.append(i2);
        m.append(")");
        Size landscapeSize = DispatchHolder.getWindowHolder().getLandscapeSize();
        StringBuilder m2 = new StringBuilder();
        m2.append(landscapeSize.getWidth());
        m2.append(" × ");
        m2.append(landscapeSize.getHeight());
        textView.setText(getString(R.string.template_device_info, trim2, m.toString(), m2.toString()));
        final Context applicationContext = requireContext().getApplicationContext();
        final String m3 = getString(R.string.template_hwid);
        // The second argument starts as a placeholder. The background thread fills in the real
        // value later, so inflation is not blocked.
        textView2.setText(String.format(m3, "26.0.3 (29)", "…"));
        new Thread(new BackgroundTask(m3, applicationContext, textView2), "hwid-tag").start();
        return inflate;
    }
}
