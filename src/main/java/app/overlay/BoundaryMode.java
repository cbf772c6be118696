package app.overlay;

/** BoundaryMode — how a draggable window is kept on screen while it is dragged. */
public enum BoundaryMode {
    KEEP_IN_SCREEN
}
