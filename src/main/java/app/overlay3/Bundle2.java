/*
 * Holds one bundle's settings read from a JSON object. The guid and name are required, while the
 * official flag, creation time, intensity multiplier and per-scope sensitivities fall back to
 * defaults when absent.
 */
package app.overlay3;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class Bundle2 {
    public String guid;
    public String name;
    public long createdAt;
    public float intensityMultiplier;
    public HashMap scopeSensitivities;
    public int rank;
    public boolean isOfficial;

    public static final String[] SCOPES = {"unscoped", "scoped"};

    public Bundle2(JSONObject data) throws JSONException {
        intensityMultiplier = 1.0f;
        // getString throws JSONException when guid or name is missing, so construction fails
        // rather than producing a bundle without identity.
        this.guid = data.getString("guid");
        this.name = data.getString("name");
        this.isOfficial = data.optBoolean("isOfficial", false);
        this.createdAt = data.optLong("createdAt", System.currentTimeMillis());
        long modifiedAt = data.optLong("modifiedAt", System.currentTimeMillis());
        this.intensityMultiplier = (float) data.optDouble("intensityMultiplier", 1.0);

        this.scopeSensitivities = new HashMap();
        JSONObject sensitivities = data.optJSONObject("scopeSensitivities");
        // Every name in SCOPES gets an entry, 1.0 when the sensitivities object or that key is
        // missing, so a lookup by a known scope never finds a gap; keys outside SCOPES are
        // ignored.
        for (String scope : SCOPES) {
            float sensitivity = sensitivities != null
                    ? (float) sensitivities.optDouble(scope, 1.0)
                    : 1.0f;
            scopeSensitivities.put(scope, Float.valueOf(sensitivity));
        }
    }

    public Bundle2() {}
}
