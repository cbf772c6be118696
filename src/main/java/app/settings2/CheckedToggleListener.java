package app.settings2;

import android.widget.CompoundButton;

public final class CheckedToggleListener implements CompoundButton.OnCheckedChangeListener {
    public final int mode;
    public final MacroEditView editView;

    public CheckedToggleListener(MacroEditView macroEditView, int i) {
        this.mode = i;

        this.editView = macroEditView;
    }

    private void applyLoopToggle(CompoundButton compoundButton, boolean iFlag, int i) {
        MacroEditView macroEditView = editView;
        int visibility = 8;

        if (iFlag) {
            visibility = 0;
        }

        macroEditView.longPressSeekBar.setVisibility(visibility);
        macroEditView.longPressValueText.setVisibility(visibility);
        macroEditView.settings.loopEnabled = iFlag;
        macroEditView.notifyChanged();
    }

    private void applyRandomToggle(CompoundButton v, boolean iFlag) {
        MacroEditView macroEditView = editView;

        macroEditView.settings.randomizeDelay = iFlag;

        int visibility = 0;

        if (iFlag) {
            visibility = 8;
        }

        macroEditView.loopRow.setVisibility(visibility);

        macroEditView.notifyChanged();
    }

    @Override // android.widget.CompoundButton.OnCheckedChangeListener
    public final void onCheckedChanged(CompoundButton v, boolean iFlag) {
        int i = mode;

        switch (i) {
            case 0:
                applyLoopToggle(v, iFlag, i);
                break;

            default:
                applyRandomToggle(v, iFlag);
                break;
        }
    }
}
