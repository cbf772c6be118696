package eventauth;

/** SessionRecord — a snapshot of the licence session that record listeners receive: when it expires. */
public final class SessionRecord {
    /** The session's expiry time; listeners reload their active configs when it changes. */
    public final long expiry;

    public SessionRecord(long expiry) {
        this.expiry = expiry;
    }
}
