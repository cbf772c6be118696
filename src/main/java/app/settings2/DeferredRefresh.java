package app.settings2;

import app.action.ScreenRegionConfig;
import app.ui2.TaskRunnable;

public final class DeferredRefresh implements Runnable {
    public final int mode;
    public final SettingsView owner;
    public final int value;

    public DeferredRefresh(SettingsView settingsView, int i, int k) {
        this.mode = k;

        this.owner = settingsView;
        this.value = i;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0: {
                int newValue = value;
                SettingsView view = owner;
                ScreenRegionConfig regionConfig = view.settings;
                regionConfig.maxCount = newValue;
                view.notifyChanged();
                view.post(new TaskRunnable(19, view));
                return;
            }
            default: {
                int newValue = value;
                SettingsView view = owner;
                ScreenRegionConfig regionConfig = view.settings;
                regionConfig.maxCount = newValue;
                view.notifyChanged();
                view.post(new TaskRunnable(19, view));
                return;
            }
        }
    }
}
