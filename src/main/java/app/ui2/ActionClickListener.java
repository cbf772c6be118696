/*
 * Handles clicks on config panel buttons, with the kind number fixed at construction choosing the
 * action. Kind 0 detaches the avatar container from the detail pane and unregisters the config
 * overlay. Kinds 1 to 5 all dismiss the panel's popup layer. Any other kind shows the loading
 * indicator and asks the config manager to create a config under a default name, reporting back
 * through a result callback.
 */
package app.ui2;

import android.view.View;
import android.view.ViewParent;

import app.config.RCConfigManager;
import app.overlay2.OverlayType;
import moe.heroman.eventtest.App;
import moe.heroman.eventtest.R;

/**
 * Click listener for {@link ConfigPanelView} buttons; {@link #kind} selects the action.
 */
public final class ActionClickListener implements View.OnClickListener {
    /**
     * Values 1 to 5 behave the same, and any value outside 0 to 5 runs the create-config branch.
     */
    public final int kind;
    /**
     * Panel whose fields and popup this listener reads and changes.
     */
    public final ConfigPanelView holder;

    public ActionClickListener(ConfigPanelView holder, int kind) {
        this.kind = kind;
        this.holder = holder;
    }

    @Override
    public final void onClick(View v) {
        switch (kind) {
            case 0: {
                ConfigPanelView h = holder;
                if (h.avatarContainer != null) {
                    ViewParent parent = h.avatarContainer.getParent();
                    // The container is removed only while it is still a child of the detail pane;
                    // if it sits elsewhere, both the field and the view are left alone.
                    if (parent == h.detailPane) {
                        h.detailPane.removeView(h.avatarContainer);
                        // Clearing the field stops the panel from holding a view it no longer
                        // shows.
                        h.avatarContainer = null;
                    }
                }
                // This runs even when there was no container, so kind 0 always unregisters the
                // overlay.
                app.overlay2.OverlayWindowManager.getInstance()
                        .unregisterOverlay(OverlayType.PUBG_PATTERN_CONFIG);
                return;
            }
            case 1: {
                ConfigPanelView h = holder;
                h.removePopup(h.popupLayer);
                return;
            }
            case 2: {
                ConfigPanelView h = holder;
                h.removePopup(h.popupLayer);
                return;
            }
            case 3: {
                ConfigPanelView h = holder;
                h.removePopup(h.popupLayer);
                return;
            }
            case 4: {
                ConfigPanelView h = holder;
                h.removePopup(h.popupLayer);
                return;
            }
            case 5: {
                ConfigPanelView h = holder;
                h.removePopup(h.popupLayer);
                return;
            }
            default: {
                ConfigPanelView h = holder;
                // Loading is shown before the create call; the default label from resources goes
                // through uniqueName first, and the callback with code 3 carries the outcome back
                // to this panel.
                h.setLoadingVisible(true);
                RCConfigManager mgr = RCConfigManager.getInstance();
                String defaultName = mgr.uniqueName(App.appContext.getString(R.string.pref_item_name_default));
                mgr.createConfig(defaultName, new ResultViewCallback(h, 3));
                return;
            }
        }
    }
}
