package app.action;

/** MenuEntry — one row of the action-type list in MappingPanel: the type key and its label. */
public final class MenuEntry {
    public final String key;
    public final String label;

    public MenuEntry(String key, String label) {
        this.key = key;
        this.label = label;
    }
}
