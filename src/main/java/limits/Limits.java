package limits;

import kotlin.time.DurationJvmKt;

public abstract class Limits implements Comparable {
    public static final int zero;
    public static final long maxValue;
    public static final long negativeLimit;

    static {
        zero = 0;
        // Reading the flag makes DurationJvmKt initialize before the remaining values are set
        boolean level = DurationJvmKt.getDurationAssertionsEnabled();
        maxValue = Long.MAX_VALUE;
        // Equal to Long.MIN_VALUE + 3, so negating it cannot overflow.
        negativeLimit = -9223372036854775805L;
    }
}
