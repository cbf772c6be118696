package app.recoil2;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.util.HashMap;

import app.activation.WirelessPortFinder;
import app.bridge.SettingsStore;
import app.config.RCConfigManager;
import app.config.RemoteConfig;
import app.config.WeaponTable;
import app.recoil.EventMessage;
import app.settings.SettingsPanel;
import attachment.vision.AttachmentRecognizer;
import attachment.vision.ScopeRecognizer;
import attachment.vision.TemplateMatcher;
import moe.heroman.eventtest.R;
import moe.heroman.eventtest.auth.NativeAuth;
import moe.heroman.eventtest.auth.PatternToken;

public final class RecoilSettingsView extends SettingsPanel {
    public boolean recoilEnabled;
    public int barTransparency;
    public int recognitionFrequency;
    public int scopeMode;
    public int weaponThreshold;
    public int accessoryThreshold;
    public int scopeThreshold;
    public final LinearLayout recoilSliderRow;
    public final View recoilSeparator;
    public int recoilCoefficient;
    public final int[] recoilCoefficients = new int[7];
    public final RecoilManager overlay;
    public RemoteConfig savedPattern;
    public Integer pendingBarValue;
    public boolean queued = false;
    public boolean detached = false;
    public final HashMap cache = new HashMap();
    public boolean dirty = false;

    public RecoilSettingsView(Context context, RecoilManager pubgRecoilManager) {
        super(context);
        this.overlay = pubgRecoilManager;
        this.recoilEnabled =
                SettingsStore.getInstance()
                        .prefs
                        .getBoolean("pubg_recoil_enabled", true);
        this.barTransparency =
                SettingsStore.getInstance()
                        .prefs
                        .getInt("pubg_recoil_bar_transparency", 8);
        this.recognitionFrequency =
                SettingsStore.getInstance()
                        .prefs
                        .getInt("recognition_frequency", 0);
        this.scopeMode =
                SettingsStore.getInstance()
                        .prefs
                        .getInt("scope_mode", 0);
        this.weaponThreshold =
                SettingsStore.getInstance()
                        .prefs
                        .getInt("weapon_recognition_threshold", 2);
        this.accessoryThreshold =
                SettingsStore.getInstance()
                        .prefs
                        .getInt("accessory_recognition_threshold", 2);
        this.scopeThreshold =
                SettingsStore.getInstance()
                        .prefs
                        .getInt("scope_recognition_threshold", 2);
        PatternToken sgreResult =
                RCConfigManager.getInstance().token;
        if (sgreResult != null) {
            int base =
                    NativeAuth.getBaseScale(sgreResult);
            this.recoilCoefficient = base == Integer.MIN_VALUE ? 100 : base;
            for (int i = 0; i < 7; i++) {
                int result =
                        NativeAuth.getScopeScale(sgreResult, i);
                this.recoilCoefficients[i] =
                        result == Integer.MIN_VALUE
                                ? (i < WeaponTable.scopeMultipliers.length
                                        ? WeaponTable.scopeMultipliers[i]
                                        : 100)
                                : result;
            }
        } else {
            this.recoilCoefficient = 100;
            for (int i = 0; i < 7; i++) {
                this.recoilCoefficients[i] =
                        i < WeaponTable.scopeMultipliers.length
                                ? WeaponTable.scopeMultipliers[i]
                                : 100;
            }
        }
        if (pubgRecoilManager != null) {
            pubgRecoilManager.recognitionFrequency = this.recognitionFrequency;
            if (pubgRecoilManager.running) {
                pubgRecoilManager.schedulePolling();
            }
            pubgRecoilManager.scopeMode = this.scopeMode;
            TemplateMatcher.tierIndex =
                    Math.max(0, Math.min(2, this.weaponThreshold));
            AttachmentRecognizer.thresholdIndex =
                    Math.max(0, Math.min(2, this.accessoryThreshold));
            ScopeRecognizer.thresholdIndex =
                    Math.max(0, Math.min(2, this.scopeThreshold));
        }
        LinearLayout.LayoutParams square =
                new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
        LinearLayout.LayoutParams line =
                new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, this.dp(1));
        line.topMargin = this.dp(6);
        line.bottomMargin = this.dp(6);
        this.addView(
                this.createSectionHeader(
                        this.getContext().getString(R.string.section_recoil)),
                square);
        this.addView(
                this.createSwitchRow(
                        this.getContext().getString(R.string.recoil_enabled),
                        this.recoilEnabled,
                        new RecoilSettingListener(this, 0)),
                square);
        this.addView(this.createDivider(), line);
        this.recoilSliderRow =
                this.createSliderRow(
                        this.getContext().getString(R.string.bar_transparency),
                        (float) this.barTransparency / 100.0f,
                        0.0f,
                        1.0f,
                        0.01f,
                        true,
                        new RecoilSettingListener(this, 1));
        this.addView(this.recoilSliderRow, square);
        this.recoilSeparator = this.createDivider();
        this.addView(this.recoilSeparator, line);
        if (!this.recoilEnabled) {
            this.recoilSliderRow.setVisibility(View.GONE);
            this.recoilSeparator.setVisibility(View.GONE);
        }
        this.addView(
                this.createSliderRow(
                        this.getContext().getString(R.string.recoil_coefficient),
                        (float) this.recoilCoefficient / 100.0f,
                        0.01f,
                        2.0f,
                        0.01f,
                        true,
                        new RecoilSettingListener(this, 2)),
                square);
        this.addView(this.createDivider(), line);
        this.addView(
                this.createChoiceRow(
                        this.getContext().getString(R.string.recognition_frequency),
                        new String[] {
                            this.getContext().getString(R.string.frequency_low),
                            this.getContext().getString(R.string.frequency_medium),
                            this.getContext().getString(R.string.frequency_high)
                        },
                        this.recognitionFrequency,
                        new RecoilSettingListener(this, 3)),
                square);
        this.addView(this.createDivider(), line);
        this.addView(
                this.createChoiceRow(
                        this.getContext().getString(R.string.scope_mode),
                        new String[] {
                            this.getContext().getString(R.string.scope_tap),
                            this.getContext().getString(R.string.scope_hold)
                        },
                        this.scopeMode,
                        new RecoilSettingListener(this, 4)),
                square);
        this.addView(this.createDivider(), line);
        boolean cancelRecoilRecovery =
                SettingsStore.getInstance()
                        .prefs
                        .getBoolean("cancel_recoil_recovery_enabled", false);
        this.addView(
                this.createSwitchRow(
                        this.getContext().getString(R.string.cancel_recoil_recovery),
                        cancelRecoilRecovery,
                        new RecoilSettingListener(this, 5)),
                square);
        this.addView(
                this.createSectionHeader(
                        this.getContext().getString(R.string.section_recognition)),
                square);
        this.addView(
                this.createChoiceRow(
                        this.getContext().getString(R.string.weapon_threshold),
                        this.getThresholdLabels(),
                        this.weaponThreshold,
                        new RecoilSettingListener(this, 6)),
                square);
        this.addView(this.createDivider(), line);
        this.addView(
                this.createChoiceRow(
                        this.getContext().getString(R.string.accessory_threshold),
                        this.getThresholdLabels(),
                        this.accessoryThreshold,
                        new RecoilSettingListener(this, 7)),
                square);
        this.addView(this.createDivider(), line);
        this.addView(
                this.createChoiceRow(
                        this.getContext().getString(R.string.scope_threshold),
                        this.getThresholdLabels(),
                        this.scopeThreshold,
                        new RecoilSettingListener(this, 8)),
                square);
        this.addView(
                this.createSectionHeader(
                        this.getContext().getString(R.string.section_scope_coefficients)),
                square);
        int[] weaponNames = new int[] {
            R.string.coef_no_scope,
            R.string.coef_red_dot,
            R.string.coef_2x,
            R.string.coef_3x,
            R.string.coef_4x,
            R.string.coef_6x,
            R.string.coef_8x
        };
        for (int i = 0; i < 7; i++) {
            this.addView(
                    this.createSliderRow(
                            this.getContext().getString(weaponNames[i]),
                            (float) this.recoilCoefficients[i] / 100.0f,
                            0.01f,
                            3.0f,
                            0.01f,
                            true,
                            new WirelessPortFinder(this, i, 2)),
                    square);
            if (i < 6) {
                this.addView(this.createDivider(), line);
            }
        }
    }

    public final String[] getThresholdLabels() {
        return new String[] {
            this.getContext().getString(R.string.threshold_low),
            this.getContext().getString(R.string.threshold_medium),
            this.getContext().getString(R.string.threshold_high)
        };
    }

    @Override
    public String getTitle() {
        return this.getContext().getString(R.string.pubg_recoil_title);
    }

    public int getRecoilCoefficient() {
        return this.recoilCoefficient;
    }

    public int getScopeModeIndex() {
        return this.scopeMode;
    }

    public int getRecognitionFrequencyIndex() {
        return this.recognitionFrequency;
    }
    @Override
    public final void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        this.detached = true;
        if (this.dirty) {
            this.dirty = false;
            RCConfigManager config = RCConfigManager.getInstance();
            PatternToken token = config.token;
            if (token == null) {
                return;
            }
            if (config.activeConfigId == null) {
                return;
            }
            if (config.hasPending) {
                config.commitPending(new EventMessage(8));
            } else {
                RemoteConfig saved = this.savedPattern;
                if (saved == null) {
                    return;
                }
                config.applyConfig(saved, new EventMessage(9));
            }
        }
    }
}
