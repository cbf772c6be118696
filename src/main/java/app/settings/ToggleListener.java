package app.settings;

/**
 * Receives a switch row's new checked state on every change.
 */
public interface ToggleListener {
    void onToggled(boolean on);
}
