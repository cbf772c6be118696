package app.overlay3;

/**
 * ButtonAction — a posture button of the general recognition layout, matched by name to the slot
 * names of its nodes: crouch and prone toggle the stance, the scope toggle adjusts while held.
 */
public enum ButtonAction {
    CROUCH,
    PRONE,
    SCOPE_TOGGLE
}
