/*
 * Links a switch on SettingsPanel to a container and a flag: checking shows the container and sets
 * invertX (when isFirst) or invertY, unchecking hides it and clears that flag, and the panel's
 * changeListener, if set, receives the settings after each change.
 */
package app.settings2;

import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import app.action.ContinuousTapItem;

public final class VisibilityCheckListener implements CompoundButton.OnCheckedChangeListener {

    public final SettingsPanel controller;
    public final LinearLayout container;
    public final boolean isFirst;

    public VisibilityCheckListener(SettingsPanel controller, LinearLayout container, boolean isFirst) {
        this.controller = controller;
        this.container = container;
        this.isFirst = isFirst;
    }

    @Override
    public final void onCheckedChanged(CompoundButton view, boolean checked) {
        ContinuousTapItem settings = controller.settings;
        container.setVisibility(checked ? View.VISIBLE : View.GONE);
        if (isFirst) {
            settings.invertX = checked;
        } else {
            settings.invertY = checked;
        }
        if (controller.changeListener != null) {
            controller.changeListener.bind(settings);
        }
    }
}
