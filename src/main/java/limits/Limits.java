package limits;

public abstract class Limits implements Comparable {
    public static final int zero;
    public static final long maxValue;
    public static final long negativeLimit;

    static {
        zero = 0;
        // Reading the field makes LimitsConfig initialize before the remaining values are set
        int level = LimitsConfig.level;
        maxValue = Long.MAX_VALUE;
        // Equal to Long.MIN_VALUE + 3, so negating it cannot overflow.
        negativeLimit = -9223372036854775805L;
    }
}
