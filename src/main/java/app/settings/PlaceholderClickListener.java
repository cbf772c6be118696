/*
 * Dispatches on the kind set at construction: 0 reads the polling rate labels, 1 a settings view's
 * default mode, and any other value a macro editor default, each into a local only.
 */
package app.settings;

import android.view.View;

import app.settings2.MacroEditView;
import app.settings2.SettingsPanelView;

/**
 * Click listener that only reads static fields and has no visible effect.
 */
public final class PlaceholderClickListener implements View.OnClickListener {
    public final int kind;

    public PlaceholderClickListener(int kind) {
        this.kind = kind;
    }

    @Override
    public final void onClick(View v) {
        switch (kind) {
            case 0: {
                final String[] pollingRateLabels = BasicSettingsPanel.pollingRateLabels;
                break;
            }
            case 1: {
                int mode = SettingsPanelView.DEFAULT_MODE;
                break;
            }
            default: {
                int fmt = MacroEditView.defaultMode;
                break;
            }
        }
    }
}
