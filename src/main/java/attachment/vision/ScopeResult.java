package attachment.vision;

/** ScopeResult — the outcome of one scope recognition: whether a scope was found, and its key. */
public final class ScopeResult {
    public final boolean valid;
    /** The raw scope key, e.g. "4x", or null when nothing was recognised. */
    public final String name;

    public ScopeResult(boolean valid, String name) {
        this.valid = valid;
        this.name = name;
    }
}
