package app.carousel;

import com.google.android.material.carousel.CarouselLayoutManager;

import app.ui.AnchorStrategy;

/**
 * Reports bounds taken from the manager. Mode 0 insets left and right by G() and H(); any other
 * mode insets top and bottom by I() and F().
 */
public final class CarouselAnchorStrategy extends AnchorStrategy {
    public final int mode;
    public final CarouselLayoutManager manager;
    public CarouselAnchorStrategy(CarouselLayoutManager manager, int mode) {
        // The value passed to super is inverted: mode 1 passes 0, and every other mode passes 1.
        super(mode == 1 ? 0 : 1);
        this.mode = mode;
        this.manager = manager;
    }

    @Override
    public final int bottom() {
        switch (this.mode) {
            case 0:
                return this.manager.o;
            default:
                CarouselLayoutManager carouselLayoutManager = this.manager;
                // Any mode other than 0, not just 1, takes this inset branch.
                return carouselLayoutManager.o - carouselLayoutManager.F();
        }
    }

    @Override
    public final int left() {
        switch (this.mode) {
            case 0:
                return this.manager.G();
            default:
                return 0;
        }
    }

    @Override
    public final int right() {
        switch (this.mode) {
            case 0:
                CarouselLayoutManager carouselLayoutManager = this.manager;
                return carouselLayoutManager.n - carouselLayoutManager.H();
            default:
                return this.manager.n;
        }
    }

    @Override
    public final int top() {
        switch (this.mode) {
            case 0:
                return 0;
            default:
                return this.manager.I();
        }
    }
}
