package app.settings2;

/** ConfigHolder — an invert switch of an AdvancedSettingsView: value 1 the X axis, any other the Y axis. */
public final class ConfigHolder {
    public final AdvancedSettingsView owner;
    public final int value;

    public ConfigHolder(AdvancedSettingsView owner, int value) {
        this.owner = owner;
        this.value = value;
    }
}
