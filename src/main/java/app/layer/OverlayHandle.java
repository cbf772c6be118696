package app.layer;

import java.util.function.BooleanSupplier;

/** OverlayHandle — the LayerControl of an overlay shown, hidden and queried through three callbacks. */
public final class OverlayHandle implements LayerControl {
    public final Runnable show;
    public final Runnable hide;
    public final BooleanSupplier visible;

    public OverlayHandle(Runnable show, Runnable hide, BooleanSupplier visible) {
        this.show = show;
        this.hide = hide;
        this.visible = visible;
    }

    @Override
    public final void show() {
        show.run();
    }

    @Override
    public final void hide() {
        hide.run();
    }

    /** The overlay's own close path removes it; destroying the registration hides it. */
    @Override
    public final void destroy() {
        hide.run();
    }

    @Override
    public final boolean isVisible() {
        return visible.getAsBoolean();
    }
}
