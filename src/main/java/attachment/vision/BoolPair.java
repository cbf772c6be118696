/*
 * Holds two booleans in final fields, set once by the constructor and never changed.
 */
package attachment.vision;

public final class BoolPair {

    public final boolean first;
    public final boolean second;

    public BoolPair(final boolean first, final boolean second) {
        this.first = first;
        this.second = second;
    }


}
