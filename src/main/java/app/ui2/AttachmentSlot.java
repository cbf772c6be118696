package app.ui2;

import moe.heroman.eventtest.R;

/**
 * AttachmentSlot — a node kind of the recognition layout: a screen region the recognizer reads or
 * a button it presses. The constant names are stored with the layout (field 78) and passed to
 * NativeAuth, and RecoilAdjustListener relies on the order.
 */
public enum AttachmentSlot {
    /** The scope-switch button. */
    SCOPE(R.string.slot_scope, 0),
    /** The aim-down-sights region. */
    SCOPE_TOGGLE(R.string.slot_scope_toggle, 1),
    CROUCH(R.string.slot_crouch, 1),
    PRONE(R.string.slot_prone, 1),
    STOCK_1(R.string.slot_stock, 1),
    STOCK_2(R.string.slot_stock, 1),
    GRIP_1(R.string.slot_grip, 1),
    GRIP_2(R.string.slot_grip, 1),
    MUZZLE_1(R.string.slot_muzzle, 1),
    MUZZLE_2(R.string.slot_muzzle, 1),
    WEAPON_1(R.string.slot_weapon, 2),
    WEAPON_2(R.string.slot_weapon, 2),
    /** The magnification buttons, stacked: medium, high, low. */
    SIGHT_1(R.string.slot_medium_magnification, 0),
    SIGHT_2(R.string.slot_high_magnification, 0),
    LOW_MAGNIFICATION(R.string.slot_low_magnification, 0);

    public final int labelResId;
    /** The node's shape: 0 circle, 1 square, 2 the wide weapon box. */
    public final int type;

    AttachmentSlot(int labelResId, int type) {
        this.labelResId = labelResId;
        this.type = type;
    }
}
