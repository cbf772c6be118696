package app.overlay2;

import java.util.function.BiFunction;

/**
 * Kind 0 increments a count, treating a missing value as 0. Other kinds return the larger of two
 * Integers.
 */
public final class CountMerger implements BiFunction {
    @Override
    public Object apply(Object k, Object v) {
        switch (this.kind) {
            case 0:
                OverlayType type = (OverlayType) k;
                Integer val = (Integer) v;
                // A null value counts as 0, so the first call returns 1 and a value of 4 returns
                // 5.
                int count = val == null ? 0 : val;
                return count + 1;
            default:
                // Both arguments must be non-null Integers, otherwise unboxing throws. For
                // example, (3, 5) returns 5.
                return Math.max((Integer) k, (Integer) v);
        }
    }

    public final int kind;

    public CountMerger(int kind) {
        this.kind = kind;
    }

}
