package app.settings2;

import android.widget.CompoundButton;

import app.action.ScreenRegionConfig;

public final class CheckedModeListener implements CompoundButton.OnCheckedChangeListener {
    private final int mode;
    public final SettingsView owner;

    public CheckedModeListener(SettingsView settingsView, int i) {
        this.mode = i;

        this.owner = settingsView;
    }

    @Override // android.widget.CompoundButton.OnCheckedChangeListener
    public final void onCheckedChanged(CompoundButton compoundButton, boolean z) {
        switch (mode) {
            case 0: {
                SettingsView settingsView = owner;
                ScreenRegionConfig config = settingsView.settings;
                config.fullScreen = z;
                if (z) {
                    config.firstDelay = 60;
                    config.secondDelay = 60;
                    config.reducedDelay = true;
                } else {
                    config.firstDelay = 100;
                    config.secondDelay = 100;
                    config.reducedDelay = false;
                }
                settingsView.notifyChanged();
                return;
            }
            case 1: {
                SettingsView settingsView = owner;
                ScreenRegionConfig config = settingsView.settings;
                config.allowOverlap = z;
                if (z) {
                    int requested = config.limitInput;
                    // Clamp the stored limit to 1..1000
                    int limit = 1;
                    if (requested >= 1) {
                        limit = 1000;
                        if (requested <= 1000) {
                            limit = requested;
                        }
                    }
                    config.limit = limit;
                    settingsView.limitSeekBar.setProgress(limit - 1);
                    settingsView.limitValueText.setText(String.valueOf(limit));
                }
                settingsView.notifyChanged();
                return;
            }
            default: {
                SettingsView settingsView = owner;
                ScreenRegionConfig config = settingsView.settings;
                config.enabled2 = z;
                if (!z) {
                    config.maxCount = -1;
                }
                settingsView.notifyChanged();
                settingsView.removeAllViews();
                settingsView.buildLayout();
                return;
            }
        }
    }
}
