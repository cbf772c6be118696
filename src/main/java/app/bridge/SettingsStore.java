package app.bridge;

import android.content.SharedPreferences;

import moe.heroman.eventtest.App;

/** SettingsStore — the app-wide preferences: overlay, mouse, pointer and recoil switches. */
public final class SettingsStore {
    /** Mouse polling rates in Hz offered by the settings page; 0 is the "Pro" rate, index 2 the default. */
    public static final int[] delays = {250, 500, 750, 1000, 0};
    private static SettingsStore instance;
    public final SharedPreferences prefs;

    private SettingsStore() {
        prefs = App.appContext.getSharedPreferences("app_settings", 0);
    }

    public static synchronized SettingsStore getInstance() {
        if (instance == null) {
            instance = new SettingsStore();
        }
        return instance;
    }

    public boolean isRecoilEnabled() {
        return prefs.getBoolean("general_recoil_enabled", false);
    }
}
