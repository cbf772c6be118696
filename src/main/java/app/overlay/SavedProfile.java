package app.overlay;

/** SavedProfile — one saved mapping config of the current bundle. */
public final class SavedProfile {
    public String guid;
    public String name;
    public boolean official;
    public long createdAt;
    /** The sort index; a duplicate of the config takes the next one. */
    public int version;
}
