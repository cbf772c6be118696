package app.overlay3;

/** BundleItem — one general recognition config of the signed-in user: its id, name, owner and version. */
public final class BundleItem {
    public final String guid;
    public String name;
    public final boolean official;
    public final long createdAt;
    /** The version; a new copy starts at 1. */
    public int sortIndex;

    public BundleItem(String guid, String name, boolean official, long createdAt) {
        this.guid = guid;
        this.name = name;
        this.official = official;
        this.createdAt = createdAt;
    }
}
