package app.plugin;

/** PluginTask — the task a plugin runs while it is active (BundleEntry.createActiveTask). */
public interface PluginTask {
    void start();

    void stop();
}
