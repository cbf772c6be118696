package app.overlay3;

import java.util.HashMap;

/** PatternSnapshot — a copy of a pattern profile, taken before it is committed in the background. */
public final class PatternSnapshot {
    public final String userId;
    public final String configGuid;
    public final String configName;
    public final boolean isOfficial;
    public final long timestamp;
    public final int index;
    public final float sensitivity;
    public final HashMap scopes;

    public PatternSnapshot(String userId, String configGuid, String configName, boolean isOfficial, long timestamp,
                           int index, float sensitivity, HashMap scopes) {
        this.userId = userId;
        this.configGuid = configGuid;
        this.configName = configName;
        this.isOfficial = isOfficial;
        this.timestamp = timestamp;
        this.index = index;
        this.sensitivity = sensitivity;
        this.scopes = scopes;
    }
}
