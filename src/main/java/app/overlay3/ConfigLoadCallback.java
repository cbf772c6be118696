package app.overlay3;

/** ConfigLoadCallback — the result of GeneralPatternConfigManager.createConfig: the new config or a message. */
public interface ConfigLoadCallback {
    void onLoaded(Bundle2 created);

    void onMessage(String message);
}
