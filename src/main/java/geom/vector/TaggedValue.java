package geom.vector;

/** TaggedValue — a score with the object it belongs to (the best template of a match). */
public final class TaggedValue {
    public Object tag;
    public double value;
}
