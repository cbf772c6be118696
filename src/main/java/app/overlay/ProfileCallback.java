package app.overlay;

/** ProfileCallback — result callback of MappingConfigManager.createConfig. */
public interface ProfileCallback {
    void onMessage(String message);

    void onProfile(SavedProfile profile);
}
