package app.overlay3;

import app.ui2.MessageListener;

/**
 * ConfigCallback — the result of a config manager request: done, a failure message, or cancelled
 * because the user or config changed meanwhile.
 */
public interface ConfigCallback extends MessageListener {
    default void onCancelled() {
    }
}
