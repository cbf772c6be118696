/*
 * Handles a click on a SettingsPanelView control, chosen by kind: kind 0 turns on allowOverlap,
 * pushes the change through notifyChanged and then removes the overlay; any other kind moves the
 * panel to index 4.
 */
package app.settings2;

import android.view.View;

public final class ActionClickListener implements View.OnClickListener {

    public final int kind;
    public final SettingsPanelView controller;

    public ActionClickListener(SettingsPanelView controller, int kind) {
        this.kind = kind;
        this.controller = controller;
    }

    @Override
    public final void onClick(View view) {
        switch (kind) {
            case 0 -> {
                controller.settings.allowOverlap = true;
                controller.notifyChanged();
                controller.removeOverlay();
            }

            default -> controller.setSelectedIndex(4);
        }
    }
}
