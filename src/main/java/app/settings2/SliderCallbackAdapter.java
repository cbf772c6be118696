package app.settings2;

import app.action.ActionSequence;
import app.popup.SessionCallback;

public final class SliderCallbackAdapter implements SessionCallback {
    public final int mode;
    public final MacroEditView editView;

    public SliderCallbackAdapter(MacroEditView macroEditView, int i) {
        this.mode = i;

        this.editView = macroEditView;
    }

    @Override // app.popup.SessionCallback
    public void onRange(int p1, int p2) {
        int i = this.mode;

        switch (i) {
            case 0: {
                ActionSequence settings = editView.settings;
                settings.repeatCount = p1;
                settings.selectedIndex = p2;
                MacroEditView.resetTriggerState(editView, true);
                break;
            }
            default:
                editView.settings.repeatInterval = p1;
                MacroEditView.resetStopState(editView, true);
                break;
        }
    }

    @Override // app.popup.SessionCallback
    public void onResult(int p1) {
        int i = this.mode;

        switch (i) {
            case 0: {
                ActionSequence settings = editView.settings;
                settings.repeatCount = p1;
                settings.selectedIndex = -1;
                MacroEditView.resetTriggerState(editView, true);
                break;
            }
            default:
                editView.settings.repeatInterval = p1;
                MacroEditView.resetStopState(editView, true);
        }
    }

    @Override // app.popup.SessionCallback
    public void onCancel() {
        int i = this.mode;

        switch (i) {
            case 0:
                MacroEditView.resetTriggerState(editView, false);
                break;

            default:
                MacroEditView.resetStopState(editView, false);
        }
    }
}
