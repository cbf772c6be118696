package input.keys;

import app.ui.Event;

/**
 * Filters input events.
 */
public interface KeyEventFilter {
    /**
     * @return true to consume the event, false to leave it unhandled.
     */
    boolean accept( Event event );
}
