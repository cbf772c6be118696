/*
 * Maps a weapon serial to a display name through an id lookup and a fixed name table whose indices
 * 1 to 74 line up with the template slots filled by TemplateMatcher. Every miss falls back to one
 * fixed string.
 */
package attachment.vision;

import java.util.regex.Pattern;

public abstract class WeaponNames {
    public static final String[] weaponNames;

    /**
     * Null or "unknown" serials, ids missing from weaponIdMap, ids outside 1 to 74, and names that
     * are null or all whitespace return the same fallback string.
     */
    public static String lookupWeaponName(String serial) {
        if (serial == null || "unknown".equals(serial)) {
            return "\u65e0";
        }

        Integer weaponId = (Integer) app.recoil2.WeaponNames.weaponIdMap.get(serial);
        int index = 0;
        if (weaponId != null) {
            index = weaponId.intValue();
        } else {
            index = -1;
        }

        if (index > 0 && index < 75) {
            String weaponName = weaponNames[index];
            boolean hasNonWhitespace = false;
            if (weaponName != null) {
                // Stepping by Character.charCount walks whole code points, so a surrogate pair is
                // tested as one character.
                for (int i = 0; i < weaponName.length(); i += Character.charCount(weaponName.codePointAt(i))) {
                    int codePoint = weaponName.codePointAt(i);
                    if (!Character.isWhitespace(codePoint)) {
                        hasNonWhitespace = true;
                        break;
                    }
                }
            }

            if (hasNonWhitespace) {
                return weaponName;
            }
        }

        return "\u65e0";
    }

    static {
        // Index 0 is null so that the 74 names sit at the same indices as the template slots.
        weaponNames = new String[]{null, "QBZ", "AUG", "AC-VAL", "FAMAS", "G36C", "M416", "SCAR-L", "M16A4", "M762",
                "GROZA", "Mk47", "\u871c\u7f50", "ACE32", "ARX", "AKM", "Mk14", "Mini14", "M1\u52a0\u5170\u5fb7",
                "VSS", "SKS", "SLR", "MK12", "QBU", "MK20-H", "M417", "M24", "AMR", "M200", "AWM", "Kar98K",
                "\u83ab\u8f9b\u7eb3\u7518", "Win94", "SVD", "MP5K", "AKS-74U", "\u91ce\u725b", "JS9", "P90",
                "\u6c64\u59c6\u900a", "Vector", "UMP45", "UZI", "DBS", "SPAS-12", "S12K", "AA12-G", "S1897",
                "S686", "\u6c99\u6f20\u4e4b\u9e70", "TMP-9", "\u874e\u5f0f\u624b\u67aa", "\u77ed\u7ba1\u9730\u5f39\u67aa", "R45",
                "P18C", "R1895", "\u53cc\u6301\u5de8\u87d2", "P1911", "P92", "F57", "PKM", "MG3", "M249",
                "MG-36", "M338", "DP-28", "\u6218\u672f\u5f29", "\u5341\u5b57\u5f29", "\u71c3\u70b9\u590d\u5408\u5f13",
                "\u7206\u70b8\u730e\u5f13", "\u7a81\u51fb\u76fe\u724c", "\u8f7b\u578b\u8feb\u51fb\u70ae", "MP7",
                "AS50", "97MG"};
        Pattern.compile("(\\d+)");
    }
}
