/*
 * Static lookup tables for weapons, scopes and attachment slots, plus helpers that turn slot
 * numbers and weapon ids into these names or indices. The static block builds weaponIndex from
 * weaponIds, so indexOfWeapon returns a weapon's position in that array. The grip and muzzle
 * helpers return names that also appear in attachmentSlots.
 */
package app.config;

import java.util.HashMap;
import moe.heroman.eventtest.R;

public abstract class WeaponTable {
    public static final String[] weaponIds;
    public static final HashMap weaponIndex;

    public static final int[] nameResIds = {
            R.string.scope_none, R.string.scope_red_dot, R.string.scope_2x, R.string.scope_3x, R.string.scope_4x, R.string.scope_6x,
            R.string.scope_8x, R.string.scope_6x_3x, R.string.scope_8x_4x, R.string.scope_15x, R.string.scope_canted
    };

    /**
     * Seven percentages; divided by 100 they equal the default scope multipliers in
     * RCConfigManager, from 1.0 down to 0.1.
     */
    public static final int[] scopeMultipliers = {
            100, 50, 30, 22, 14, 12, 10
    };

    /**
     * Seven index groups. Each group lists one to three values, and values 0 to 9 each appear
     * exactly once.
     */
    public static final int[][] gripGroups = {
            {0}, {1}, {2}, {3}, {4}, {5, 7}, {6, 8, 9}
    };

    public static final String[] attachmentSlots = {
            "compensatorMuzzle", "flashHidderMuzzle", "suppressorMuzzle",
            "verticalGrip", "horizontalGrip", "halfGrip",
            "lightGrip", "thumbGrip", "laserGrip",
            "generalStock", "crouch", "prone"
    };

    static {
        // A weapon's position in this array is its index. Null entries at 0, 25, 28 and 62 are
        // gaps and never get a map entry.
        weaponIds = new String[]{
                null, "awm", "crossbow", "m24", "mosin_nagant", "kar98k", "mg3",
                "dp_28", "mk14", "sks", "slr", "groza", "mk47", "m762", "akm",
                "mk12", "m249", "qbu", "aug", "g36c", "qbz", "pkm", "m416",
                "scar_l", "m16a4", null, "dbs", "s12k", null, "s1897", "s686",
                "vss", "vector", "mp5k", "bizon", "uzi", "p90", "win94", "thompson",
                "ump45", "amr", "ac_val", "mini14", "explosive_bow", "spas_12",
                "m417", "honey_badger", "tactical_crossbow", "mk20_h", "m200",
                "riot_shield", "aa12_g", "famas", "aks_74u", "compound_bow_fire",
                "svd", "mg_36", "mortar", "ace32", "js9", "m1_garand", "arx",
                null, "m338", "mp7", "as50", "mg_97"
        };

        weaponIndex = new HashMap();
        // The bound 67 is exactly the array's length; adding weapons without raising it leaves the
        // new ones out of the index.
        for (int i = 0; i < 67; i++) {
            if (weaponIds[i] != null) weaponIndex.put(weaponIds[i], i);
        }
    }

    /**
     * Null or an unknown id gives -1. For example, "m24" gives 3.
     */
    public static int indexOfWeapon(String weaponId) {
        Integer temp;
        if (weaponId != null && (temp = (Integer) weaponIndex.get(weaponId)) != null) {
            return temp;
        }
        return -1;
    }

    /**
     * Slots 1 to 6 map to the six grip names in attachmentSlots order; any other slot gives null.
     */
    public static String gripNameForSlot(int slot) {
        switch (slot) {
            case 1:
                return "verticalGrip";
            case 2:
                return "horizontalGrip";
            case 3:
                return "halfGrip";
            case 4:
                return "lightGrip";
            case 5:
                return "thumbGrip";
            case 6:
                return "laserGrip";
            default:
                return null;
        }
    }

    /**
     * Slots 1 to 3 give the three muzzle names; any other slot gives null.
     */
    public static String muzzleNameForSlot(int slot) {
        return switch (slot) {
            case 1 -> "compensatorMuzzle";
            case 2 -> "flashHidderMuzzle";
            case 3 -> "suppressorMuzzle";
            default -> null;
        };
    }

    /**
     * Only 7 and 8 are changed. For example, normalizeSlot(7) is 3, which gripNameForSlot maps to
     * "halfGrip".
     */
    public static int normalizeSlot(int slot) {
        return slot == 7 ? 3 : (slot == 8 ? 4 : slot);
    }
}
