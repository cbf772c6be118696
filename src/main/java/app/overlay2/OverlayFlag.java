package app.overlay2;

/**
 * Options carried as an EnumSet in overlay requests. Every request built here passes an empty set.
 */
public enum OverlayFlag {
    HIDE_BALL,
    HIDE_HUD,
    PIN_TO_TOP;

    OverlayFlag(){}
}
