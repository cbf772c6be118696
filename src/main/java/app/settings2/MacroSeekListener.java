package app.settings2;

import android.widget.SeekBar;

import app.action.ScreenRegionConfig;

/**
 * MacroSeekListener — a slider of the view-region editor: index 0 the width scale, 1 the height
 * scale (progress + 1), 2 the threshold (progress), 3 the limit (progress + 1); a change by the user
 * is reported.
 */
public final class MacroSeekListener implements SeekBar.OnSeekBarChangeListener {
    public final SettingsView view;
    public final int index;

    public MacroSeekListener(SettingsView view, int index) {
        this.view = view;
        this.index = index;
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        ScreenRegionConfig settings = view.settings;
        switch (index) {
            case 0:
                settings.widthScale = progress + 1;
                view.firstValue.setText(String.valueOf(settings.widthScale));
                break;
            case 1:
                settings.heightScale = progress + 1;
                view.secondValue.setText(String.valueOf(settings.heightScale));
                break;
            case 3:
                settings.limit = settings.limitInput = progress + 1;
                view.limitValueText.setText(String.valueOf(settings.limit));
                break;
            default:
                settings.threshold = progress;
                view.thirdValue.setText(String.valueOf(settings.threshold));
                break;
        }
        if (fromUser && view.listener != null) {
            view.listener.bind(settings);
        }
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {
    }
}
