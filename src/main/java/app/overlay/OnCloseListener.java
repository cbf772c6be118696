package app.overlay;

/** OnCloseListener — told when an overlay panel is closed. */
public interface OnCloseListener {
}
