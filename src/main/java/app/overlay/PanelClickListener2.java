/*
 * Handles clicks on FloatingPanel controls, chosen by actionId. 0 dismisses the panel, 4 creates a
 * new config, and every other value (1 to 3, 5 and anything else) only removes the popup layer.
 */
package app.overlay;

import moe.heroman.eventtest.App;
import moe.heroman.eventtest.R;

public final class PanelClickListener2 implements android.view.View.OnClickListener {
    public final int actionId;
    public final app.overlay.FloatingPanel panel;

    public PanelClickListener2(app.overlay.FloatingPanel panel, int actionId) {
        this.actionId = actionId;
        this.panel = panel;
    }

    @Override
    public void onClick(android.view.View v) {
        switch (actionId) {
            case 0:
                this.panel.dismiss();
                return;
            case 1:
                this.panel.removeOverlay(this.panel.popupLayer);
                return;
            case 2:
                this.panel.removeOverlay(this.panel.popupLayer);
                return;
            case 3:
                this.panel.removeOverlay(this.panel.popupLayer);
                return;
            case 4: {
                // The panel enters its loading state before the request is made. The new config
                // gets a unique name built from the default preset name string, and its result
                // goes to a ResultPanelCallback with code 3.
                this.panel.setLoading(true);
                MappingConfigManager loader = MappingConfigManager.getInstance();
                ResultPanelCallback callback = new ResultPanelCallback(this.panel, 3);
                loader.createConfig(
                        loader.uniqueName(App.appContext.getString(R.string.preset_name_default)),
                        callback);
                return;
            }
            case 5:
                this.panel.removeOverlay(this.panel.popupLayer);
                return;
            default:
                this.panel.removeOverlay(this.panel.popupLayer);
        }
    }
}
