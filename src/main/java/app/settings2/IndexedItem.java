package app.settings2;

/** IndexedItem — which control of a RangeSettingsView a listener edits (0–2 sliders, 3–4 switches). */
public final class IndexedItem {
    public final RangeSettingsView target;
    public final int index;

    public IndexedItem(RangeSettingsView target, int index) {
        this.target = target;
        this.index = index;
    }
}
