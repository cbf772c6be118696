package app.ui2;

import moe.heroman.eventtest.R;

/**
 * AttachmentSlot — a node kind of the recognition layout: a screen region the recognizer reads or
 * a button it presses. The constant names are stored with the layout (field 78) and passed to
 * NativeAuth, and RecoilAdjustListener relies on the order.
 */
public enum AttachmentSlot {
    SCOPE(R.string.slot_scope, true),
    SCOPE_TOGGLE(R.string.slot_scope_toggle, true),
    CROUCH(R.string.slot_crouch, true),
    PRONE(R.string.slot_prone, true),
    STOCK_1(R.string.slot_stock, false),
    STOCK_2(R.string.slot_stock, false),
    GRIP_1(R.string.slot_grip, false),
    GRIP_2(R.string.slot_grip, false),
    MUZZLE_1(R.string.slot_muzzle, false),
    MUZZLE_2(R.string.slot_muzzle, false),
    WEAPON_1(R.string.slot_weapon, false),
    WEAPON_2(R.string.slot_weapon, false),
    /** The scope-switch button, above the high magnification. */
    SIGHT_1(R.string.slot_scope_switch, false),
    /** The high-magnification region. */
    SIGHT_2(R.string.slot_high_magnification, false),
    LOW_MAGNIFICATION(R.string.slot_low_magnification, false);

    public final int labelResId;
    public final boolean isCircle;

    AttachmentSlot(int labelResId, boolean isCircle) {
        this.labelResId = labelResId;
        this.isCircle = isCircle;
    }
}
