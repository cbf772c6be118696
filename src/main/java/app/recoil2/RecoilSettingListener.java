package app.recoil2;

import android.os.HandlerThread;
import android.view.View;

import app.bridge.SettingsStore;
import app.config.RCConfigManager;
import app.config.RemoteConfig;
import app.core.RecoilModuleTask;
import app.overlay2.OverlayController;
import app.recoil.RecoilController;
import app.settings.SelectionListener;
import app.settings.ToggleListener;
import app.settings.ValueListener;
import attachment.vision.AttachmentRecognizer;
import attachment.vision.ScopeRecognizer;
import attachment.vision.TemplateMatcher;
import moe.heroman.eventtest.floatingservice.FloatingService;

public final class RecoilSettingListener implements ToggleListener, ValueListener, SelectionListener {
    public final int kind;
    public final RecoilSettingsView owner;

    public RecoilSettingListener(RecoilSettingsView owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public void onSelected(int index) {
        switch (this.kind) {
            case 3:
                this.owner.recognitionFrequency = index;
                SettingsStore.getInstance()
                        .prefs
                        .edit()
                        .putInt("recognition_frequency", index)
                        .apply();
                RecoilManager manager = this.owner.overlay;
                if (manager != null) {
                    manager.recognitionFrequency = index;
                    if (manager.running) {
                        manager.schedulePolling();
                    }
                }
                break;
            case 4:
                this.owner.scopeMode = index;
                SettingsStore.getInstance()
                        .prefs
                        .edit()
                        .putInt("scope_mode", index)
                        .apply();
                RecoilManager scopeOwner = this.owner.overlay;
                if (scopeOwner != null) {
                    scopeOwner.scopeMode = index;
                }
                break;
            case 6:
                this.owner.weaponThreshold = index;
                SettingsStore.getInstance()
                        .prefs
                        .edit()
                        .putInt("weapon_recognition_threshold", index)
                        .apply();
                if (this.owner.overlay != null) {
                    TemplateMatcher.tierIndex =
                            Math.max(0, Math.min(2, index));
                }
                break;
            case 7:
                this.owner.accessoryThreshold = index;
                SettingsStore.getInstance()
                        .prefs
                        .edit()
                        .putInt("accessory_recognition_threshold", index)
                        .apply();
                if (this.owner.overlay != null) {
                    AttachmentRecognizer.thresholdIndex =
                            Math.max(0, Math.min(2, index));
                }
                break;
            default:
                this.owner.scopeThreshold = index;
                SettingsStore.getInstance()
                        .prefs
                        .edit()
                        .putInt("scope_recognition_threshold", index)
                        .apply();
                if (this.owner.overlay != null) {
                    ScopeRecognizer.thresholdIndex =
                            Math.max(0, Math.min(2, index));
                }
                break;
        }
    }

    @Override
    public void onValueChanged(float value) {
        switch (this.kind) {
            case 1:
                int percent = Math.round(value * 100.0f);
                this.owner.barTransparency = percent;
                SettingsStore.getInstance()
                        .prefs
                        .edit()
                        .putInt("pubg_recoil_bar_transparency", Math.max(0, Math.min(100, percent)))
                        .apply();
                RecoilManager manager = this.owner.overlay;
                if (manager != null) {
                    RecoilBarView bar = manager.overlayView;
                    if (bar != null) {
                        int clamped = Math.max(0, Math.min(100, percent));
                        if (clamped >= 100) {
                            bar.hideBar();
                        } else {
                            bar.setBarTransparency(clamped);
                            if (SettingsStore.getInstance()
                                    .prefs
                                    .getBoolean("pubg_recoil_enabled", true)) {
                                if (!bar.isBarShown()) {
                                    bar.showBar();
                                }
                            }
                        }
                    }
                }
                break;
            default:
                int coefficient = Math.max(1, Math.round(value * 100.0f));
                this.owner.recoilCoefficient = coefficient;
                RemoteConfig pattern = this.owner.savedPattern;
                if (pattern != null) {
                    pattern.setBaseScale(coefficient);
                    RCConfigManager.getInstance().tryRestore(this.owner.savedPattern);
                } else {
                    this.owner.pendingBarValue = coefficient;
                    if (!this.owner.queued) {
                        this.owner.queued = true;
                        RCConfigManager.getInstance()
                                .exportConfig(new RecoilModuleTask(3, this.owner));
                    }
                }
                this.owner.dirty = true;
                RecoilManager scopeOwner = this.owner.overlay;
                if (scopeOwner != null) {
                    RecoilController worker = scopeOwner.recoilWorker;
                    if (worker != null) {
                        synchronized (worker) {
                            worker.reloadPattern();
                        }
                    }
                }
                break;
        }
    }

    @Override
    public void onToggled(boolean checked) {
        switch (this.kind) {
            case 0:
                this.owner.recoilEnabled = checked;
                SettingsStore.getInstance()
                        .prefs
                        .edit()
                        .putBoolean("pubg_recoil_enabled", checked)
                        .apply();
                RecoilManager manager = this.owner.overlay;
                if (manager != null) {
                    HandlerThread existing = manager.processingThread;
                    if (checked) {
                        if (existing == null) {
                            manager.startProcessing();
                        }
                        if (!manager.running) {
                            if (!manager.running) {
                                if (manager.processingHandler != null) {
                                    manager.running = true;
                                    manager.processingHandler.post(manager.resetTask);
                                    manager.schedulePolling();
                                }
                            }
                        }
                    } else if (existing != null) {
                        manager.stopProcessing();
                    }
                }
                OverlayController controller = FloatingService.instance.controller;
                if (controller != null) {
                    controller.hideAllOverlays();
                    controller.showAllOverlays();
                }
                int visibility = checked ? View.VISIBLE : View.GONE;
                View sliderRow = this.owner.recoilSliderRow;
                if (sliderRow != null) {
                    sliderRow.setVisibility(visibility);
                }
                View separator = this.owner.recoilSeparator;
                if (separator != null) {
                    separator.setVisibility(visibility);
                }
                break;
            default:
                SettingsStore.getInstance()
                        .prefs
                        .edit()
                        .putBoolean("cancel_recoil_recovery_enabled", checked)
                        .apply();
                RecoilManager owner = this.owner.overlay;
                if (owner != null) {
                    owner.cancelRecoilRecoveryEnabled = checked;
                    RecoilBarView view = owner.overlayView;
                    if (view != null) {
                        view.setCancelRecoilRecoveryEnabled(checked);
                    }
                }
                break;
        }
    }
}
