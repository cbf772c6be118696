package app.settings2;

import android.widget.SeekBar;

/** PanelSeekListener — the size (kind 0, 90..900) and scale (kind 1, 30% up) sliders of a SettingsPanelView. */
public final class PanelSeekListener implements SeekBar.OnSeekBarChangeListener {
    public final SettingsPanelView panel;
    public final int kind;

    public PanelSeekListener(SettingsPanelView panel, int kind) {
        this.panel = panel;
        this.kind = kind;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (kind == 0) {
            panel.settings.size = progress + 90;
            panel.intervalLabel.setText(String.valueOf(panel.settings.size));
        } else {
            panel.settings.scale = progress + 30;
            panel.percentLabel.setText(panel.settings.scale + "%");
        }
        panel.notifyChanged();
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {}

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {}
}
