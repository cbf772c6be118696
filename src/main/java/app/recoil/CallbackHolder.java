package app.recoil;

import app.activation.ActivationManager;
import app.activation.PortFinder;
import app.automation.Action;
import app.overlay.OnNodeDoubleClickListener;
import app.overlay3.ConfigChangeListener;
import app.recoil2.HorizontalRecoilSetting;
import app.recoil2.ScopeZoomSetting;
import input.keys.KeyInputManager;
import moe.heroman.eventtest.adbhelper.AdbKey;

/**
 * CallbackHolder — one callback object whose {@code kind} says what {@code target} is and which
 * method is meant. Kind 3: the mapping editor (KeyInputOverlay) whose double-click listener is
 * forwarded to; 5: the wired ADB port finder; 14: the GeneralMenuItem whose config panel changed;
 * 15: the KeyInputManager that receives a plugin's actions; 16/18/20: the RecoilOptionView whose
 * choice row was clicked.
 */
public final class CallbackHolder implements OnNodeDoubleClickListener, ConfigChangeListener, PortFinder {
    public final int kind;
    public final Object target;

    public CallbackHolder(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    /** Kind 5: wired ADB uses the TCP port last read from the system properties. */
    @Override
    public final int findPort(AdbKey adbKey) {
        return ActivationManager.getInstance().lastPort;
    }

    /** Kind 15: binds an action a plugin built for a mapping node to the node's key. */
    public final void register(int keyCode, Action action) {
        ((KeyInputManager) target).registerListener(keyCode, action);
    }

    /** Kinds 16, 18 and 20: stores the chosen option in the row's item and reports the change. */
    public final void onChoice(int index) {
        RecoilOptionView view = (RecoilOptionView) target;
        view.selected = index;
        switch (kind) {
            case 16:
                ((GeneralRecoilToggleItem) view.settings).recoilMode = index;
                break;
            case 18:
                ((HorizontalRecoilSetting) view.settings).horizontalRecoil = index;
                break;
            default:
                ((ScopeZoomSetting) view.settings).zoomLevel = index;
                break;
        }
        if (view.listener != null) {
            view.listener.bind(view.settings);
        }
    }
}
