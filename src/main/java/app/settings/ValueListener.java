package app.settings;

/**
 * Receives slider values already mapped from progress and capped at max.
 */
public interface ValueListener {
    void onValueChanged(float value);
}
