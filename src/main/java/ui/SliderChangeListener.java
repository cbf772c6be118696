package ui;

import app.bridge.SettingsStore;
import app.overlay.FloatingPointerView;
import app.settings.ValueListener;
import input.keys.PointerOverlay;

/** SliderChangeListener — stores a settings-slider value by kind; kind 1 is the virtual-mouse cursor size in dp. */
public final class SliderChangeListener implements ValueListener {
    public final int kind;

    public SliderChangeListener(int kind) {
        this.kind = kind;
    }

    @Override
    public final void onValueChanged(float value) {
        if (kind == 1) {
            int size = Math.round(value);
            SettingsStore.getInstance().prefs.edit().putInt("pointer_size", size).apply();
            // The live cursor, if shown, takes the new size at once.
            FloatingPointerView pointer = PointerOverlay.getInstance().pointerView;
            if (pointer != null) {
                pointer.setPointerSize(Math.round(size * pointer.getResources().getDisplayMetrics().density));
            }
        }
    }
}
