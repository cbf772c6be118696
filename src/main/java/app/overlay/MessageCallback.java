package app.overlay;

/** MessageCallback — result of a MappingConfigManager request: done, or a failure message. */
public interface MessageCallback {
    void onDone();

    void onMessage(String message);
}
