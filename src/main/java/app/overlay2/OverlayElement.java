package app.overlay2;

import java.util.EnumSet;

/**
 * Overlay element and its states.
 */
public interface OverlayElement {

    /**
     * Hide overlay element.
     */
    void hide();

    /**
     * Show overlay element.
     */
    void show();

    /**
     * Get states this element belongs to.
     *
     * @return states set.
     */
    EnumSet getStates();

    /**
     * Return true if overlay element is visible.
     * @return true if overlay element is visible, otherwise false.
     */
    boolean isVisible();

    /**
     * Destroy overlay element.
     */
    void destroy();

    /**
     * Get the overlay type id.
     *
     * @return overlay type.
     */
    OverlayType getId();
}
