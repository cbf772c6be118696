package app.layer;

/** LayerControl — show/hide/destroy of an overlay window that an EditorRequest registers. */
public interface LayerControl {
    void show();

    void hide();

    void destroy();

    boolean isVisible();
}
