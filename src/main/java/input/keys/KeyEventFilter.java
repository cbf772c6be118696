package input.keys;

import app.ui.AnchorStrategy;

/**
 * Filters input events.
 */
public interface KeyEventFilter {
    /**
     * @return true to consume the event, false to leave it unhandled.
     */
    boolean accept( AnchorStrategy event );
}
