/*
 * Turns slider movement from RangeSettingsView into a settings write: the bar's progress plus
 * offset gives the real value, which is shown in valueView, clamped, stored into the field picked
 * by owner.index, and then passed to the owner's listener if one is set.
 */
package app.settings2;

import android.widget.SeekBar;
import android.widget.TextView;
import app.action.ClickGestureItem;

public final class SeekProgressListener implements SeekBar.OnSeekBarChangeListener {

    public final int offset;
    public final TextView valueView;
    public final IndexedItem owner;

    public SeekProgressListener(int offset, TextView valueView, IndexedItem owner) {
        this.offset = offset;
        this.valueView = valueView;
        this.owner = owner;
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Example: offset 60 and progress 440 give 500.
        int value = progress + offset;
        valueView.setText(String.valueOf(value));

        // Index 0 writes height, 1 writes scale and any other index writes minDelay; the clamp
        // ranges repeat the slider ranges from RangeSettingsView.
        switch (owner.index) {
            case 0 -> {
                ClickGestureItem settings = owner.target.settings;
                settings.height = Math.max(60, Math.min(2000, value));
                if (owner.target.listener != null) {
                    owner.target.listener.bind(settings);
                }
            }

            case 1 -> {
                ClickGestureItem settings = owner.target.settings;
                settings.scale = Math.max(100, Math.min(3000, value));
                if (owner.target.listener != null) {
                    owner.target.listener.bind(settings);
                }
            }

            default -> {
                ClickGestureItem settings = owner.target.settings;
                settings.minDelay = Math.max(10, Math.min(1000, value));
                if (owner.target.listener != null) {
                    owner.target.listener.bind(settings);
                }
            }
        }
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {
    }
}
