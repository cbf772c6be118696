package app.editor;

import java.util.EnumSet;

import app.layer.LayerControl;
import app.overlay.DraggableWindowView;
import app.overlay2.OverlayElement;
import app.overlay2.OverlayFlag;
import app.overlay2.OverlayType;

/**
 * EditorRequest — the registration of one overlay with OverlayWindowManager: either a window view,
 * shown by adding it to its window and hidden by removing it, or a LayerControl that does both.
 */
public final class EditorRequest implements OverlayElement {
    public final OverlayType type;
    public final EnumSet<OverlayFlag> states;
    public final LayerControl layer;
    public final DraggableWindowView view;

    public EditorRequest(OverlayType type, EnumSet<OverlayFlag> states, LayerControl layer) {
        this.type = type;
        this.states = states;
        this.layer = layer;
        this.view = null;
    }

    public EditorRequest(OverlayType type, DraggableWindowView view) {
        this.type = type;
        this.states = EnumSet.noneOf(OverlayFlag.class);
        this.layer = null;
        this.view = view;
    }

    @Override
    public OverlayType getId() {
        return type;
    }

    @Override
    public EnumSet getStates() {
        return states;
    }

    @Override
    public void show() {
        if (layer != null) {
            layer.show();
        } else {
            view.attachToWindow();
        }
    }

    @Override
    public void hide() {
        if (layer != null) {
            layer.hide();
        } else {
            view.detachFromWindow();
        }
    }

    @Override
    public boolean isVisible() {
        return layer != null ? layer.isVisible() : view.isShowing();
    }

    @Override
    public void destroy() {
        if (layer != null) {
            layer.destroy();
        } else {
            view.detachFromWindow();
        }
    }
}
