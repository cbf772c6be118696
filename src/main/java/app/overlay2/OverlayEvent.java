package app.overlay2;

/**
 * Kinds of change an overlay listener can be told about.
 */
public enum OverlayEvent {
    CONFIG_CHANGED,
    KEYMAP_CHANGED,
    HUD_VISIBILITY_CHANGED,
    OVERLAY_STATE_CHANGED;

    OverlayEvent(){}
}
