package app.recoil2;

import java.util.HashMap;

public abstract class WeaponNames {
    public static final String[] weaponNames;
    public static final HashMap weaponIdMap = new HashMap();

    static {
        String[] names = {null, "qbz", "aug", "ac_val", "famas", "g36c", "m416", "scar_l", "m16a4", "m762", "groza", "mk47", "honey_badger", "ace32", "arx", "akm", "mk14", "mini14", "m1_garand", "vss", "sks", "slr", "mk12", "qbu", "mk20_h", "m417", "m24", "amr", "m200", "awm", "kar98k", "mosin_nagant", "win94", "svd", "mp5k", "aks_74u", "bizon", "js9", "p90", "thompson", "vector", "ump45", "uzi", "dbs", "spas_12", "s12k", "aa12_g", "s1897", "s686", "desert_eagle", "tmp_9", "skorpion", "sawed_off", "r45", "p18c", "r1895", "dual_python", "p1911", "p92", "f57", "pkm", "mg3", "m249", "mg_36", "m338", "dp_28", "tactical_crossbow", "crossbow", "compound_bow_fire", "explosive_bow", "riot_shield", "mortar", "mp7", "as50", "mg_97"};
        weaponNames = names;
        for (int i = 1; i < 75; i++) {
            String name = names[i];
            if (name != null) {
                weaponIdMap.put(name, Integer.valueOf(i));
            }
        }
    }

    public static String weaponNameOf(int id) {
        if (id > 0 && id < 75) {
            String name = weaponNames[id];
            if (name != null) {
                return name;
            }
        }
        return "unknown";
    }
}
