/*
 * Applies an option click from SettingsPanel to its ContinuousTapItem. Kind 0 writes offsetX or
 * deadzone and marks the pick in primaryOptions or secondaryOptions; other kinds record the choice
 * on the panel, write startX or triggerMode and mark it in the choice lists, which may be null.
 * isFirst chooses between the primary and secondary field, and in every case changeListener, if
 * set, gets the updated settings.
 */
package app.settings2;

import android.view.View;
import app.action.ContinuousTapItem;

public final class ValueClickListener implements View.OnClickListener {

    public final int kind;
    public final SettingsPanel owner;
    public final boolean isFirst;
    public final int value;

    public ValueClickListener(SettingsPanel owner, boolean isFirst, int value, int kind) {
        this.kind = kind;
        this.owner = owner;
        this.isFirst = isFirst;
        this.value = value;
    }

    @Override
    public final void onClick(View view) {
        switch (kind) {
            case 0 -> {
                ContinuousTapItem settings = owner.settings;
                if (isFirst) {
                    settings.offsetX = value;
                    owner.highlightSelected(owner.primaryOptions, value);
                } else {
                    settings.deadzone = value;
                    owner.highlightSelected(owner.secondaryOptions, value);
                }
                if (owner.changeListener != null) {
                    owner.changeListener.bind(settings);
                }
            }

            default -> {
                ContinuousTapItem settings = owner.settings;
                if (isFirst) {
                    owner.primaryChoice = value;
                    settings.startX = value;
                    if (owner.primaryChoices != null) {
                        owner.highlightChosen(owner.primaryChoices, value);
                    }
                } else {
                    owner.secondaryChoice = value;
                    settings.triggerMode = value;
                    // Mode 2 needs a second anchor; default it next to the current position
                    if (value == 2 && (settings.anchorX2 < 0 || settings.anchorY2 < 0)) {
                        settings.anchorX2 = settings.position.x + 60;
                        settings.anchorY2 = settings.position.y;
                    }
                    if (owner.secondaryChoices != null) {
                        owner.highlightChosen(owner.secondaryChoices, value);
                    }
                }
                if (owner.changeListener != null) {
                    owner.changeListener.bind(settings);
                }
            }
        }
    }
}
