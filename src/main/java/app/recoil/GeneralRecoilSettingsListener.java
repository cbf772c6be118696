package app.recoil;

import android.view.View;

import app.overlay.FloatingMenuView;
import app.settings.SelectionListener;
import app.settings.ToggleListener;
import app.settings.ValueListener;
import app.bridge.SettingsStore;
import app.overlay3.GeneralPatternConfigManager;
import app.task.TaskHolder;
import app.overlay2.OverlayController;
import settings.SensitivitySettings;

import moe.heroman.eventtest.floatingservice.FloatingService;

public final class GeneralRecoilSettingsListener implements ToggleListener, SelectionListener, ValueListener {

    public final int kind; // 0 = recoil toggle, otherwise recognition toggle
    public final MouseSettingsView state;

    public GeneralRecoilSettingsListener(MouseSettingsView aMouseSettingsView, int kind) {
        this.kind = kind;
        state = aMouseSettingsView;
    }

    @Override
    public void onSelected(int aInt) {
        state.scopeMode = aInt;
        SettingsStore.getInstance().prefs.edit().putInt("general_scope_mode", aInt).apply();
        if (state.recoilController != null) {
            state.recoilController.scopeMode = aInt;
        }
    }

    @Override
    public void onValueChanged(float aFloat) {
        float value = aFloat * 100.0f;
        state.sensitivity = Math.max(1, Math.round(value));
        SensitivitySettings aSensitivitySettings = state.settings;
        if (aSensitivitySettings != null) {
            aSensitivitySettings.setSensitivity(state.sensitivity);
            GeneralPatternConfigManager.getInstance().stagePattern(state.settings);
        } else {
            state.pendingValue = state.sensitivity;
            if (!state.pendingScheduled) {
                state.pendingScheduled = true;
                GeneralPatternConfigManager.getInstance().loadActivePattern(new TaskHolder(23, state));
            }
        }
        state.dirty = true;
        if (state.recoilController != null && state.recoilController.scopeState != null) {
            state.recoilController.scopeState.reloadPattern();
        }
    }

    @Override
    public void onToggled(boolean aBoolean) {
        switch (kind) {
            case 0:
                MouseSettingsView aGeneralRecoilSettingsListener = state;
                aGeneralRecoilSettingsListener.recoilEnabled = aBoolean;
                SettingsStore.getInstance().prefs.edit()
                        .putBoolean("general_recoil_enabled", aGeneralRecoilSettingsListener.recoilEnabled).apply();
                if (aGeneralRecoilSettingsListener.recoilController != null) {
                    if (aGeneralRecoilSettingsListener.recoilEnabled) {
                        aGeneralRecoilSettingsListener.recoilController.start();
                    } else {
                        aGeneralRecoilSettingsListener.recoilController.stop();
                    }
                }
                View target = aGeneralRecoilSettingsListener.recoilToggle;
                if (target != null) {
                    target.setEnabled(aGeneralRecoilSettingsListener.recoilEnabled);
                    if (!aGeneralRecoilSettingsListener.recoilEnabled && aGeneralRecoilSettingsListener.recognitionEnabled) {
                        aGeneralRecoilSettingsListener.recoilToggle.setChecked(false);
                    }
                }
                OverlayController controller = FloatingService.instance.controller;
                if (controller != null) {
                    controller.hideAllOverlays();
                    controller.showAllOverlays();
                }
                controller = FloatingService.instance.controller;
                if (controller != null && controller.settingsMenu != null) {
                    FloatingMenuView menu = controller.settingsMenu;
                    menu.buildMenu();
                    menu.updateLockLabel(controller.pinned);
                    menu.updateToggleLabel(controller.overlayEnabled);
                }
                return;
            default:
                MouseSettingsView aGeneralRecoilSettingsListener2 = state;
                aGeneralRecoilSettingsListener2.recognitionEnabled = aBoolean;
                SettingsStore.getInstance().prefs.edit()
                        .putBoolean("general_recognition_enabled", aGeneralRecoilSettingsListener2.recognitionEnabled).apply();

                if (aGeneralRecoilSettingsListener2.recoilController != null) {
                    aGeneralRecoilSettingsListener2.recoilController.recognitionEnabled = aGeneralRecoilSettingsListener2.recognitionEnabled;
                    aGeneralRecoilSettingsListener2.recoilController.overlayView.setRecognitionEnabled(aGeneralRecoilSettingsListener2.recognitionEnabled);
                }

                FloatingService service = FloatingService.instance;
                OverlayController controller2 = service.controller;
                if (controller2 != null && controller2.settingsMenu != null) {
                    FloatingMenuView menu = controller2.settingsMenu;
                    menu.buildMenu();
                    menu.updateLockLabel(controller2.pinned);
                    menu.updateToggleLabel(controller2.overlayEnabled);
                }
                return;
        }
    }
}
