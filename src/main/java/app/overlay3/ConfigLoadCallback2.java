package app.overlay3;

/** ConfigLoadCallback2 — the result of GeneralRecognitionConfigManager.createConfig: the new config or a message. */
public interface ConfigLoadCallback2 {
    void onLoaded(BundleItem created);

    void onMessage(String message);
}
