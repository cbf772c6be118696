/*
 * Holds a named sensitivity profile: a multiplier plus one float per scope type, filled from a
 * JSONObject. Parsing needs guid and name, which throw JSONException when missing, and falls back
 * to defaults for everything else.
 */
package app.ui2;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class SensitivityProfile {
    public String guid;
    public String name;
    public boolean official;
    public long createdAt;

    public float intensityMultiplier;

    /**
     * These are the scope keys parsing looks for; the map built by the JSON constructor has
     * exactly these seven entries.
     */
    public static final String[] scopeTypes = {"no_scope", "iron_sights", "2x", "3x", "4x", "6x", "8x"};
    public HashMap<String, Float> scopeSensitivities;

    public int index;

    /**
     * scopeSensitivities must be set first; the no-argument constructor leaves it null.
     */
    public final void setSensitivity(String key, float value) {
        scopeSensitivities.put(key, value);
    }
    public SensitivityProfile() {

    }

    /**
     * 从 JSON 解析.
     */
    public SensitivityProfile(JSONObject json) throws JSONException {
        this.intensityMultiplier = 1.0f;
        this.guid = json.getString("guid");
        this.name = json.getString("name");
        this.official = json.optBoolean("isOfficial", false);
        // Missing timestamps default to the current time in milliseconds.
        this.createdAt = json.optLong("createdAt", System.currentTimeMillis());
        long modifiedAt = json.optLong("modifiedAt", System.currentTimeMillis());

        this.intensityMultiplier = (float) json.optDouble("intensityMultiplier", 1.0);

        // 解析 scopeSensitivities
        this.scopeSensitivities = new HashMap<>();
        // Keys absent from scopeTypes are ignored, and a missing object or key gives 1.0: {"2x":
        // 1.5} yields 1.5 for 2x and 1.0 for the other six.
        JSONObject scopeObj = json.optJSONObject("scopeSensitivities");
        for (String scopeType : scopeTypes) {
            float value = 1.0f;
            if (scopeObj != null) {
                value = (float) scopeObj.optDouble(scopeType, 1.0);
            }
            scopeSensitivities.put(scopeType, value);
        }
    }
}
