/*
 * Pairs a GeneralSlotHolder owner with an int type, and keeps a SettingsPanel in entryView, which
 * starts null.
 */
package app.recoil;

import app.settings.SettingsPanel;

public final class GeneralSlot {
    public final int type;
    public final GeneralSlotHolder owner;
    public SettingsPanel entryView;

    public GeneralSlot(GeneralSlotHolder owner, int type) {
        this.type = type;
        this.owner = owner;
    }
}
