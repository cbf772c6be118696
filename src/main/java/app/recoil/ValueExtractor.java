/*
 * Function that reads a double from a value. Kinds 0 to 11 treat the value as a double array and
 * return element 0, and any other kind returns a MatchScore's matchScore field. A value of the
 * wrong type throws ClassCastException, and an empty array throws ArrayIndexOutOfBoundsException.
 */
package app.recoil;

import attachment.vision.MatchScore;

import java.util.function.ToDoubleFunction;

public final class ValueExtractor implements ToDoubleFunction<Object> {
    public final int kind;

    public ValueExtractor(int kind) { this.kind = kind; }

    /**
     * For example, kind 3 with {0.7, 2.0} returns 0.7.
     */
    @Override
    public final double applyAsDouble(Object value){
        switch (kind) {
            case 0: return ((double[])value)[0];
            case 1: return ((double[])value)[0];
            case 2: return ((double[])value)[0];
            case 3: return ((double[])value)[0];
            case 4: return ((double[])value)[0];
            case 5: return ((double[])value)[0];
            case 6: return ((double[])value)[0];
            case 7: return ((double[])value)[0];
            case 8: return ((double[])value)[0];
            case 9: return ((double[])value)[0];
            case 10: return ((double[])value)[0];
            case 11: return ((double[])value)[0];
            default: return ((MatchScore)value).matchScore;
        }
    }
}
