package app.ui2;

import moe.heroman.eventtest.R;

/**
 * AttachmentSlot — a node kind of the recognition layout: a screen region the recognizer reads or
 * a button it presses. The constant names are stored with the layout (field 78) and passed to
 * NativeAuth, and RecoilAdjustListener relies on the order.
 */
public enum AttachmentSlot {
    /** The scope-switch button. */
    SCOPE(R.string.slot_scope, true),
    /** The aim-down-sights region. */
    SCOPE_TOGGLE(R.string.slot_scope_toggle, false),
    CROUCH(R.string.slot_crouch, false),
    PRONE(R.string.slot_prone, false),
    STOCK_1(R.string.slot_stock, false),
    STOCK_2(R.string.slot_stock, false),
    GRIP_1(R.string.slot_grip, false),
    GRIP_2(R.string.slot_grip, false),
    MUZZLE_1(R.string.slot_muzzle, false),
    MUZZLE_2(R.string.slot_muzzle, false),
    WEAPON_1(R.string.slot_weapon, false),
    WEAPON_2(R.string.slot_weapon, false),
    /** The magnification buttons, high to low. */
    SIGHT_1(R.string.slot_high_magnification, true),
    SIGHT_2(R.string.slot_medium_magnification, true),
    LOW_MAGNIFICATION(R.string.slot_low_magnification, true);

    public final int labelResId;
    public final boolean isCircle;

    AttachmentSlot(int labelResId, boolean isCircle) {
        this.labelResId = labelResId;
        this.isCircle = isCircle;
    }
}
