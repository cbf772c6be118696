package app.panel;

import java.util.List;

import app.recoil.HudTypeHolder;

/** OverlayGroup — a plugin's HUD overlays, shown and hidden with all overlays. */
public interface OverlayGroup {
    List<HudTypeHolder> getHolders();
}
