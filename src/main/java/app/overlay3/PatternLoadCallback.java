package app.overlay3;

import settings.SensitivitySettings;

/** PatternLoadCallback — receives the active general pattern loaded by GeneralPatternConfigManager. */
public interface PatternLoadCallback {
    void onPatternLoaded(SensitivitySettings settings);

    /** No pattern could be loaded (no user or config selected, or the read failed). */
    void onReady();
}
