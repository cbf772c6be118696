package app.util;

import android.graphics.Paint;

/** PaintSetup — gives a paint its colour and style, then makes the next paint with the given flags. */
public final class PaintSetup {

    private PaintSetup() {}

    public static Paint fillAndCreate(Paint paint, int color, Paint.Style style, int flags) {
        paint.setColor(color);
        paint.setStyle(style);
        return new Paint(flags);
    }
}
