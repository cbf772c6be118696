/*
 * Holds a BundleEntry host together with an int type, both fixed at construction.
 */
package app.recoil;

import app.plugin.BundleEntry;

public final class GeneralSlotHolder {
    public final int type;
    public final BundleEntry host;

    public GeneralSlotHolder(BundleEntry host, int type) {
        this.type = type;
        this.host = host;
    }
}
