/*
 * Handles clicks on SettingsPanelView selection buttons, by kind: 0 picks a mode, 1 moves to the
 * panel index given by value, and any other kind picks a style. Mode and style clicks are ignored
 * when value is already selected, so repeat clicks neither redraw nor notify.
 */
package app.settings2;

import android.view.View;

public final class SelectionClickListener implements View.OnClickListener {

    public final int kind;
    public final SettingsPanelView controller;
    public final int value;

    public SelectionClickListener(SettingsPanelView controller, int value, int kind) {
        this.kind = kind;
        this.controller = controller;
        this.value = value;
    }

    @Override
    public final void onClick(View view) {
        switch (kind) {
            case 0 -> {
                if (value != controller.selectedMode) {
                    controller.selectedMode = value;
                    controller.settings.profile = controller.selectedMode;
                    controller.refreshModeButtons();
                    // Mode 0 hides the percent section and every other mode shows it; the section
                    // may be null, so it is checked first.
                    if (controller.percentSection != null) {
                        controller.percentSection.setVisibility(
                                (controller.selectedMode != 0) ? View.VISIBLE : View.GONE);
                    }
                    controller.notifyChanged();
                }
            }

            case 1 -> controller.setSelectedIndex(value);

            default -> {
                if (value != controller.selectedStyle) {
                    controller.selectedStyle = value;
                    controller.settings.keyMode = controller.selectedStyle;
                    controller.refreshStyleButtons();
                    // The options section is shown only for style 2.
                    if (controller.optionsSection != null) {
                        controller.optionsSection.setVisibility(
                                (controller.selectedStyle == 2) ? View.VISIBLE : View.GONE);
                    }
                    controller.notifyChanged();
                }
            }
        }
    }
}
