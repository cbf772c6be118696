package app.overlay3;

/** PatternCallback — result callback of GeneralPatternConfigManager. */
public interface PatternCallback {
    void onDone();

    void onMessage(String message);
}
