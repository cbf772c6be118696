package app.util;

import android.graphics.Paint;

/** MathUtil — small helpers: clamping a window position, string joining and paint set-up. */
public final class MathUtil {

    /** pos kept so that size fits before screen, and not below min. */
    public static int clamp(int screen, int size, int pos, int min) {
        return Math.max(min, Math.min(pos, screen - size));
    }

    /** value kept at least minHeight above bottom, and not below min. */
    public static int clampTop(int bottom, int minHeight, int value, int min) {
        return Math.max(min, Math.min(value, bottom - minHeight));
    }

    public static String concat(String a, String b, String c) {
        return a + b + c;
    }

    /** Gives paint its color and style, and returns a new paint with flags for the next one. */
    public static Paint styleAndCreate(Paint paint, int color, Paint.Style style, int flags) {
        paint.setColor(color);
        paint.setStyle(style);
        return new Paint(flags);
    }
}
