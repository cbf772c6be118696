package app.settings2;

import android.view.ViewGroup;
import android.widget.SeekBar;

import app.action.ActionBinder;
import app.action.BaseAction;
import app.action.ContinuousTapItem;
import app.action.Countable;
import app.ui2.DispatchHolder;

public final class DelayChangeListener implements SeekBar.OnSeekBarChangeListener {
    public final int mode;
    public final ViewGroup owner;

    public DelayChangeListener(ViewGroup group, int i) {
        this.mode = i;

        this.owner = group;
    }

    private void updateLongPressDelay(SeekBar seekBar, int i, boolean fromUser) {
        int progress = i + 50;
        MacroEditView macroEditView = (MacroEditView) owner;

        // Update the display
        macroEditView.longPressValueText.setText(progress + "ms");

        if (fromUser) {
            // Update settings
            macroEditView.settings.delayMs = progress;

            // Notify change
            macroEditView.notifyChanged();
        }
    }

    private void updateTapDelay(SeekBar seekBar, int i, boolean fromUser) {
        int value = i + 20;
        SettingsPanel displayController = (SettingsPanel) owner;

        // Update displayed value
        displayController.delayLabel.setText(value + "ms");

        if (fromUser) {
            // Update tap item sensitivity
            ContinuousTapItem tapItem = displayController.settings;
            tapItem.sensitivity = value;

            // Notify change
            DispatchHolder callback = displayController.changeListener;
            if (callback != null) {
                callback.bind(tapItem);
            }
        }
    }

    private void updateRepeatDelay(SeekBar seekBar, int progress, boolean fromUser) {
        int value = progress + 10;

        KeyCaptureView captureView = (KeyCaptureView) owner;
        Countable target = captureView.target;

        // Update displayed value
        captureView.delayText.setText(value + "ms");

        if (fromUser) {
            // Update target delay
            target.setRepeatCount(value);

            // Update macro action
            ActionBinder binder = captureView.binder;
            if (binder != null && target instanceof BaseAction) {
                binder.bind((BaseAction) target);
            }
        }
    }

    @Override // android.widget.SeekBar.OnSeekBarChangeListener
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        int i = mode;

        switch (i) {
            case 0:
                updateLongPressDelay(seekBar, progress, fromUser);
                break;

            case 1:
                updateTapDelay(seekBar, progress, fromUser);
                break;

            default:
                updateRepeatDelay(seekBar, progress, fromUser);
                break;
        }
    }

    private void startTrackingLongPress(SeekBar s) {
    }

    @Override // android.widget.SeekBar.OnSeekBarChangeListener
    public final void onStartTrackingTouch(SeekBar seekBar) {
        int i = mode;

        switch (i) {
            case 0:
                startTrackingLongPress(seekBar);
                break;

            case 1:
                startTrackingTap(seekBar);
                break;

            default:
                startTrackingRepeat(seekBar);
        }
    }

    private void startTrackingTap(SeekBar p) {
    }

    private void startTrackingRepeat(SeekBar p) {
    }

    private void stopTrackingLongPress(SeekBar p) {
    }

    private void stopTrackingTap(SeekBar p) {
    }

    private void stopTrackingRepeat(SeekBar p) {
    }

    @Override // android.widget.SeekBar.OnSeekBarChangeListener
    public final void onStopTrackingTouch(SeekBar seekBar) {
        int i = mode;

        switch (i) {
            case 0:
                stopTrackingLongPress(seekBar);
                break;

            case 1:
                stopTrackingTap(seekBar);
                break;

            default:
                stopTrackingRepeat(seekBar);
                break;
        }
    }
}
