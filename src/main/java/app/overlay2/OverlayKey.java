package app.overlay2;

/**
 * Pairs an overlay type with a slot. Neither equals nor hashCode is overridden, so two keys with
 * the same fields are different map keys.
 */
public final class OverlayKey {
    public final OverlayType type;
    public final int slot;

    public OverlayKey(OverlayType type, int slot) {
        this.type = type;
        this.slot = slot;
    }
}
