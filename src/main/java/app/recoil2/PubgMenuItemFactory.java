package app.recoil2;

import app.action.BaseAction;
import app.automation.Action;
import app.recoil.CallbackHolder;
import app.recoil.GeneralPlugin;
import app.recoil.GeneralRecoilToggleItem;
import app.recoil.ToggleAction;
import moe.heroman.eventtest.App;
import moe.heroman.eventtest.R;

/**
 * PubgMenuItemFactory — a mapping-node type a recoil plugin adds: 0 horizontal recoil, 1 smart
 * scope zoom, 2 smart crouch (PUBG plugin), 3 the general recoil switch (GeneralPlugin). It makes
 * new nodes and, when a mapping is applied, binds the node's key to the plugin's action.
 */
public final class PubgMenuItemFactory {
    public final Object plugin;
    public final int kind;

    public PubgMenuItemFactory(Object plugin, int kind) {
        this.plugin = plugin;
        this.kind = kind;
    }

    private static final int[] LABELS = {R.string.node_horizontal_recoil, R.string.node_scope_zoom,
            R.string.node_smart_crouch, R.string.node_recoil_toggle};

    public String getLabel() {
        return App.appContext.getString(LABELS[kind]);
    }

    /** Plugin nodes name their own type, so their BaseAction type id stays 0. */
    public BaseAction createDefaultItem() {
        switch (kind) {
            case 0:
                return new HorizontalRecoilSetting(0);
            case 1:
                return new ScopeZoomSetting(0);
            case 2:
                return new SmartCrouchModule(0);
            default:
                return new GeneralRecoilToggleItem(0);
        }
    }

    /** Registers the node's runtime action for its key with the KeyInputManager behind sink. */
    public void dispatchItem(BaseAction node, CallbackHolder sink) {
        Action action = null;
        if (kind == 3) {
            action = new ToggleAction(((GeneralPlugin) plugin).owner.recoilController,
                    ((GeneralRecoilToggleItem) node).recoilMode);
        } else if (((PubgPlugin) plugin).controller != null) {
            RecoilManager manager = ((PubgPlugin) plugin).controller;
            if (kind == 0) {
                action = new ToggleAction(manager, ((HorizontalRecoilSetting) node).horizontalRecoil);
            } else if (kind == 2) {
                // The game's crouch key: the posture follows at once instead of at the next recognition.
                action = new Action() {
                    @Override
                    public void start2(int keyCode) {
                        AttachmentTracker tracker = manager.magnifierState;
                        tracker.updatePosture(!"\u8e72".equals(tracker.posture), false);
                    }
                };
            } else if (kind == 1) {
                // Smart scope zoom: the other magnification of the scope in use.
                action = new Action() {
                    @Override
                    public void start2(int keyCode) {
                        manager.toggleScope();
                    }
                };
            }
        }
        if (action != null && node.layer > 0) {
            sink.register(node.layer, action);
        }
    }
}
