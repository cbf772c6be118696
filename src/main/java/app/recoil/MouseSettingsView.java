package app.recoil;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Switch;

import java.util.HashMap;

import app.activation.WirelessPortFinder;
import app.bridge.SettingsStore;
import app.overlay3.GeneralPatternConfigManager;
import moe.heroman.eventtest.R;
import moe.heroman.eventtest.auth.NativeAuth;
import moe.heroman.eventtest.auth.PatternToken;
import settings.SensitivitySettings;

/**
 * MouseSettingsView — the general recoil settings page: recoil and recognition switches, the
 * scope mode, and the active pattern's sensitivity and per-scope sensitivities. Edits are staged
 * on the active pattern; before its settings are loaded they are buffered (pendingValue, pending)
 * and applied when the load arrives (TaskHolder 23). Leaving the page commits the edits.
 */
public final class MouseSettingsView extends app.settings.SettingsPanel {
    public final GeneralRecognitionController recoilController;
    public SensitivitySettings settings;
    public final int[] values = new int[SensitivitySettings.scopeCount];
    public final HashMap pending = new HashMap();
    public Integer pendingValue;
    /** A load of the active pattern's settings is queued. */
    public boolean pendingScheduled;
    /** The edits are committed once the queued load arrives. */
    public boolean reloadPending;
    public boolean dirty;
    public boolean recoilEnabled;
    public boolean recognitionEnabled;
    public int sensitivity = 100;
    public int scopeMode;
    public final Switch recoilToggle;

    public MouseSettingsView(Context context, GeneralRecognitionController controller) {
        super(context);
        this.recoilController = controller;
        SharedPreferences prefs = SettingsStore.getInstance().prefs;
        recoilEnabled = prefs.getBoolean("general_recoil_enabled", false);
        recognitionEnabled = prefs.getBoolean("general_recognition_enabled", false);
        scopeMode = prefs.getInt("general_scope_mode", 0);
        PatternToken token = GeneralPatternConfigManager.getInstance().token;
        int saved = token != null ? NativeAuth.getSensitivity(token) : Integer.MIN_VALUE;
        sensitivity = saved == Integer.MIN_VALUE ? 100 : saved;
        for (int i = 0; i < values.length; i++) {
            int scale = token != null ? NativeAuth.getScopeScale(token, i) : Integer.MIN_VALUE;
            values[i] = scale == Integer.MIN_VALUE ? 100 : scale;
        }
        LinearLayout.LayoutParams square = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        addView(createSectionHeader(getTitle()), square);
        addView(createSwitchRow(context.getString(R.string.recoil_enabled), recoilEnabled, new GeneralRecoilSettingsListener(this, 0)), square);
        LinearLayout recognitionRow = createSwitchRow(context.getString(R.string.general_recognition_title), recognitionEnabled,
                new GeneralRecoilSettingsListener(this, 1));
        recoilToggle = (Switch) recognitionRow.getChildAt(recognitionRow.getChildCount() - 1);
        recoilToggle.setEnabled(recoilEnabled);
        addView(recognitionRow, square);
        String[] scopeNames = {context.getString(R.string.scope_tap), context.getString(R.string.scope_hold)};
        addView(createChoiceRow(context.getString(R.string.scope_mode), scopeNames, scopeMode,
                new GeneralRecoilSettingsListener(this, 0)), square);
        addView(createSliderRow(context.getString(R.string.recoil_coefficient), sensitivity / 100.0f, 0.01f, 2.0f, 0.01f, true,
                new GeneralRecoilSettingsListener(this, 0)), square);
        for (int i = 0; i < values.length; i++) {
            addView(createSliderRow(context.getString(ScopeChartView.SCOPE_LABEL_IDS[i]), values[i] / 100.0f, 0.01f,
                    2.0f, 0.01f, true, new WirelessPortFinder(this, i, 1)), square);
        }
    }

    @Override
    public String getTitle() {
        return getContext().getString(R.string.general_recoil_entry);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (!dirty) {
            return;
        }
        if (settings != null) {
            dirty = false;
            GeneralPatternConfigManager.getInstance().applyPendingPattern(new EventMessage(0));
        } else if (pendingScheduled) {
            reloadPending = true;
        }
    }
}
