package app.recoil;

import app.overlay2.OverlayType;
import app.panel.OverlayGroup;

public final class HudTypeHolder {

    public final int kind; // 0 = general, otherwise pubg
    public final OverlayGroup hud;

    public HudTypeHolder(OverlayGroup aOverlayGroup, int kind) {
        this.kind = kind;
        hud = aOverlayGroup;
    }

    public final OverlayType getHudType() {
        switch (kind) {
            case 0:
                return OverlayType.HUD_GENERAL;
            default:
                return OverlayType.HUD_PUBG;
        }
    }
}
