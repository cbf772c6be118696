/*
 * Holds one cloud config's identity and display data, built from explicit values or from a JSON
 * object. guid, official and createdAt are fixed once set, while name and sortOrder can change.
 */
package app.ui2;

import org.json.JSONException;
import org.json.JSONObject;

public class CloudConfig {
    public final String guid;
    public String name;
    public final boolean official;
    public int sortOrder;
    public final long createdAt;

    public CloudConfig(String guid, String name, boolean official, long createdAt) {
        this.guid = guid;
        this.name = name;
        this.official = official;
        this.createdAt = createdAt;
    }

    public CloudConfig(JSONObject obj) throws JSONException {
        // guid and name are required and throw JSONException if absent; isOfficial defaults to
        // false and createdAt to the current time.
        this.guid = obj.getString("guid");
        this.name = obj.getString("name");
        this.official = obj.optBoolean("isOfficial", false);
        this.createdAt = obj.optLong("createdAt", System.currentTimeMillis());
        obj.optLong("modifiedAt", System.currentTimeMillis());
    }

}
