/*
 * Handles taps on polling rate choices for a BasicSettingsPanel, with behaviour fixed by the mode
 * given at construction. Modes 0 and other values only move the highlight to the chip at value and
 * close the overlay. Mode 1 records value as the selected index, saves rate 0 and sends 0 to the
 * native binder.
 */
package app.settings;

import android.os.RemoteException;
import android.util.Log;
import android.view.View;

import app.bridge.AppBridgeHelper;
import app.bridge.SettingsStore;
import moe.heroman.eventtest.common.INativeBinderInterface;

/**
 * Click listener for the polling rate choices of a {@link BasicSettingsPanel}.
 * Mode 1 selects the "Pro" rate (0) and pushes it to the native service.
 */
public final class PanelClickListener implements View.OnClickListener {
    public final int mode;
    public final BasicSettingsPanel panel;
    public final int value;

    public PanelClickListener(BasicSettingsPanel panel, int value, int mode) {
        this.mode = mode;
        this.panel = panel;
        this.value = value;
    }

    @Override
    public final void onClick(View v) {
        switch (mode) {
    case 0: {
        int idx = value;
        BasicSettingsPanel panel = this.panel;
        panel.highlightRate(idx);
        panel.dismissOverlay();
        break;
    }
    case 1: {
        int idx = value;
        BasicSettingsPanel panel = this.panel;
        panel.pollingRateIndex = idx;
        // The stored and sent rate is always 0 in this mode, whatever value holds.
        SettingsStore.getInstance().prefs.edit().putInt("mouse_polling_rate", 0).apply();
        try {
            INativeBinderInterface b = AppBridgeHelper.getInstance().nativeBinder;
            // With no binder connected the preference is still saved and only the native update is
            // skipped.
            if (b != null) b.setPollingRate(0);
        } catch (RemoteException e) {
            Log.e("BasicSettingsPanel", "Failed to set polling rate", e);
        }
        // The overlay is closed even when the remote call fails, since the exception is caught and
        // logged.
        panel.dismissOverlay();
        break;
    }
    default: {
        int idx = value;
        BasicSettingsPanel panel = this.panel;
        panel.highlightRate(idx);
        panel.dismissOverlay();
        break;
    }
}
    }
}
