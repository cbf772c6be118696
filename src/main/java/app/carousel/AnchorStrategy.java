package app.carousel;

/** AnchorStrategy — a carousel's parent bounds for one orientation (0 horizontal, 1 vertical). */
public abstract class AnchorStrategy {
    public final int orientation;

    public AnchorStrategy(int orientation) {
        this.orientation = orientation;
    }

    public abstract int left();

    public abstract int right();

    public abstract int top();

    public abstract int bottom();
}
