package app.overlay3;

import settings.SensitivitySettings;

/** PatternLoadCallback — receives the active general pattern loaded by GeneralPatternConfigManager. */
public interface PatternLoadCallback {
    void onPatternLoaded(SensitivitySettings settings);

    void onMessage(String message);
}
