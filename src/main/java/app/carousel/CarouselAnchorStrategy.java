package app.carousel;

import com.google.android.material.carousel.CarouselLayoutManager;

/**
 * Reports bounds taken from the manager. Mode 0 (vertical) insets left and right by the left and
 * right padding; any other mode (horizontal) insets top and bottom by the top and bottom padding.
 */
public final class CarouselAnchorStrategy extends AnchorStrategy {
    public final int mode;
    public final CarouselLayoutManager manager;
    public CarouselAnchorStrategy(CarouselLayoutManager manager, int mode) {
        // Mode 1 is the horizontal helper (orientation 0); every other mode is vertical (1).
        super(mode == 1 ? 0 : 1);
        this.mode = mode;
        this.manager = manager;
    }

    @Override
    public final int bottom() {
        switch (this.mode) {
            case 0:
                return this.manager.getHeight();
            default:
                CarouselLayoutManager carouselLayoutManager = this.manager;
                // Any mode other than 0, not just 1, takes this inset branch.
                return carouselLayoutManager.getHeight() - carouselLayoutManager.getPaddingBottom();
        }
    }

    @Override
    public final int left() {
        switch (this.mode) {
            case 0:
                return this.manager.getPaddingLeft();
            default:
                return 0;
        }
    }

    @Override
    public final int right() {
        switch (this.mode) {
            case 0:
                CarouselLayoutManager carouselLayoutManager = this.manager;
                return carouselLayoutManager.getWidth() - carouselLayoutManager.getPaddingRight();
            default:
                return this.manager.getWidth();
        }
    }

    @Override
    public final int top() {
        switch (this.mode) {
            case 0:
                return 0;
            default:
                return this.manager.getPaddingTop();
        }
    }
}
