package app.overlay3;

import android.view.View;

import app.overlay2.OverlayType;
import app.overlay2.OverlayWindowManager;
import moe.heroman.eventtest.App;
import moe.heroman.eventtest.R;

/**
 * ButtonClickListener — the buttons of a FloatingPanelView: kind 0 closes the panel, 6 creates a
 * pattern config under a free default name, any other kind closes the open popup.
 */
public final class ButtonClickListener implements View.OnClickListener {
    public final FloatingPanelView panel;
    public final int kind;

    public ButtonClickListener(FloatingPanelView panel, int kind) {
        this.panel = panel;
        this.kind = kind;
    }

    @Override
    public final void onClick(View view) {
        switch (kind) {
            case 0:
                // The add button leaves the content area before the overlay is unregistered.
                if (panel.addButton != null && panel.addButton.getParent() == panel.contentArea) {
                    panel.contentArea.removeView(panel.addButton);
                    panel.addButton = null;
                }
                OverlayWindowManager.getInstance().unregisterOverlay(OverlayType.GENERAL_PATTERN_CONFIG);
                return;
            case 6: {
                panel.setLoading(true);
                GeneralPatternConfigManager manager = GeneralPatternConfigManager.getInstance();
                manager.createConfig(manager.uniqueName(App.appContext.getString(R.string.preset_name_default)),
                        new PatternResultPresenter(panel, 2));
                return;
            }
            default:
                panel.dismissPopup(panel.popupOverlay);
        }
    }
}
