package app.util;

/**
 * ColorUtil — helpers the compiler made when it turned enums into ints: the values 1..n, the
 * ordinal of a value (value - 1; 0 stands for null), and string concatenation.
 */
public final class ColorUtil {
    private ColorUtil() {}

    public static int[] values(int n) {
        int[] values = new int[n];
        for (int i = 0; i < n; i++) {
            values[i] = i + 1;
        }
        return values;
    }

    public static int ordinal(int value) {
        if (value == 0) {
            throw new NullPointerException();
        }
        return value - 1;
    }

    public static String concat(String a, String b) {
        return a + b;
    }
}
