package app.overlay;

/** MenuListener — receiver of FloatingMenuView's built-in menu actions (the OverlayController). */
public interface MenuListener {
}
