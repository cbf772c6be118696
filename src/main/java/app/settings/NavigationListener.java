package app.settings;

/** NavigationListener — the host that a settings page asks to show a sub-page (NavigationPanel). */
public interface NavigationListener {

    void pushScreen(SettingsPanel panel);
}
