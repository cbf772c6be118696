/*
 * Unchecks a CompoundButton and then removes the controller's overlay; kind 0 and all other kinds
 * run the same steps.
 */
package app.settings2;

import android.view.View;
import android.widget.CompoundButton;

public final class ToggleResetListener implements View.OnClickListener {

    public final int kind;
    public final SettingsPanelView controller;
    public final CompoundButton checkBox;
    public final CompoundButton.OnCheckedChangeListener checkListener;

    public ToggleResetListener(SettingsPanelView controller, CompoundButton checkBox,
            CompoundButton.OnCheckedChangeListener checkListener, int kind) {
        this.kind = kind;
        this.controller = controller;
        this.checkBox = checkBox;
        this.checkListener = checkListener;
    }

    @Override
    public final void onClick(View view) {
        switch (kind) {
            case 0 -> {
                // The check listener is detached around setChecked(false) so the programmatic
                // uncheck does not run it, then put back so later user taps still do; a null
                // checkBox skips straight to removeOverlay.
                if (checkBox != null) {
                    checkBox.setOnCheckedChangeListener(null);
                    checkBox.setChecked(false);
                    checkBox.setOnCheckedChangeListener(checkListener);
                }
                controller.removeOverlay();
            }

            default -> {
                if (checkBox != null) {
                    checkBox.setOnCheckedChangeListener(null);
                    checkBox.setChecked(false);
                    checkBox.setOnCheckedChangeListener(checkListener);
                }
                controller.removeOverlay();
            }
        }
    }
}
