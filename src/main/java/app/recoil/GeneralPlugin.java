/*
 * Connects the general recoil plugin to the menu, HUD and pattern-loading hooks. It supplies the
 * two general menu items (types 0 and 1), one HUD holder and one extra PUBG item. On a failed
 * pattern load it logs the message. On success it reloads the recoil controller's pattern and
 * updates the bar's shown config name.
 */
package app.recoil;

import java.util.ArrayList;

import app.ui.UiUtils;
import app.menu.MenuGroup;
import app.panel.PatternGroup;
import app.panel.OverlayGroup;
import app.overlay3.Bundle2;
import app.overlay3.GeneralPatternConfigManager;
import app.overlay3.PatternCallback;
import app.recoil2.PubgMenuItemFactory;

public final class GeneralPlugin implements PatternCallback, MenuGroup, OverlayGroup, PatternGroup {
    public final GeneralRecoilPlugin owner;

    /**
     * The name argument is not stored; both constructors keep only the owner.
     */
    public GeneralPlugin(GeneralRecoilPlugin owner, String name) {
        this.owner = owner;
    }

    public GeneralPlugin(GeneralRecoilPlugin owner) {
        this.owner = owner;
    }

    @Override
    public void onMessage(String message) {
        UiUtils.logMessage("Failed to load pattern config: ", message, "GeneralRecoilPlugin");
    }

    @Override
    public void onDone() {
        if (owner.recoilController != null && owner.recoilController.scopeState != null) {
            owner.recoilController.scopeState.reloadPattern();
        }
        if (owner.barView != null) {
            GeneralPatternConfigManager configUtil = GeneralPatternConfigManager.getInstance();
            Bundle2 activeConfig = configUtil.findConfig(configUtil.activeConfigId);
            // When no config matches the active id, the bar is given a null name.
            if (activeConfig != null) {
                owner.barView.setConfigName(activeConfig.name);
            } else {
                owner.barView.setConfigName(null);
            }
        }
    }

    @Override
    public ArrayList getHolders() {
        ArrayList result = new ArrayList();
        result.add(new HudTypeHolder(this, 0));
        return result;
    }

    @Override
    public ArrayList createMenuItems() {
        ArrayList result = new ArrayList();
        result.add(new GeneralMenuItem(this, 0));
        result.add(new GeneralMenuItem(this, 1));
        return result;
    }

    @Override
    public ArrayList createExtraItems() {
        ArrayList result = new ArrayList();
        result.add(new PubgMenuItemFactory(this, 3));
        return result;
    }
}
