package app.overlay2;

/**
 * OverlayLink — a rule between two overlays. The ints are two-value flags, 1 = yes, 2 = no: mode
 * (from is a parent of to), counted (the parent is reference-counted while to shows) and cascade
 * (showing or hiding from shows or hides to).
 */
public final class OverlayLink {
    public final OverlayType from;
    public final OverlayType to;
    public final int mode;
    public final int counted;
    public final int cascade;

    public OverlayLink(OverlayType from, OverlayType to, int mode, int counted, int cascade) {
        this.from = from;
        this.to = to;
        this.mode = mode;
        this.counted = counted;
        this.cascade = cascade;
    }

    /** A counted parent link without cascade. */
    public static OverlayLink of(OverlayType from, OverlayType to) {
        return new OverlayLink(from, to, 1, 1, 2);
    }
}
