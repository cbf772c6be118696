package app.overlay2;

import android.view.ViewGroup;

import java.util.EnumSet;

import app.overlay.DraggableWindowView;
import app.recoil.GeneralPlugin;
import app.recoil.HudTypeHolder;
import app.recoil2.PubgPlugin;

/**
 * OverlayRequestWithCallback — the overlay element of a plugin's HUD bar: the general plugin's
 * RecogBarView (holder kind 0) or the PUBG plugin's RecoilBarView, shown in its own window.
 */
public final class OverlayRequestWithCallback implements OverlayElement {
    public final OverlayType type;
    public final EnumSet<OverlayFlag> states;
    public final HudTypeHolder holder;
    public final OverlayViewHandler handler;

    public OverlayRequestWithCallback(OverlayType type, EnumSet<OverlayFlag> states, HudTypeHolder holder,
                                      OverlayViewHandler handler) {
        this.type = type;
        this.states = states;
        this.holder = holder;
        this.handler = handler;
    }

    private DraggableWindowView bar() {
        if (holder.kind == 0) {
            return ((GeneralPlugin) holder.hud).owner.barView;
        }
        PubgPlugin plugin = (PubgPlugin) holder.hud;
        return plugin.controller != null ? plugin.controller.overlayView : null;
    }

    @Override
    public void show() {
        DraggableWindowView bar = bar();
        if (bar != null && !bar.isAttached()) {
            if (bar.getLayoutParams() == null) {
                bar.setLayoutParams(DraggableWindowView.createLayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            }
            bar.setWindowManager(handler.controller.windowManager);
            bar.attachToWindow();
        }
    }

    @Override
    public void hide() {
        destroy();
    }

    @Override
    public EnumSet getStates() {
        return states;
    }

    @Override
    public boolean isVisible() {
        DraggableWindowView bar = bar();
        return bar != null && bar.isAttached();
    }

    @Override
    public void destroy() {
        DraggableWindowView bar = bar();
        if (bar != null && bar.isAttached()) {
            bar.detachFromWindow();
        }
    }

    @Override
    public OverlayType getId() {
        return type;
    }
}
