package app.overlay3;

import android.graphics.Color;
import android.graphics.Paint;

/**
 * DPadButton — one circular node of the general recognition layout (a ButtonAction slot): its
 * centre, radius, label, selection and grabbed resize handle (state 1..4 top, bottom, left,
 * right; 0 none), with the paints NodeGraphView draws it with.
 */
public final class DPadButton {
    public final ButtonAction type;
    public String label;
    public float centerX;
    public float centerY;
    public float radius;
    public boolean selected;
    public boolean pressed;
    public int state;
    public final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint outlinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint iconPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public DPadButton(ButtonAction type, float centerX, float centerY, float radius) {
        this.type = type;
        this.label = type.name();
        this.centerX = centerX;
        this.centerY = centerY;
        this.radius = radius;
        fillPaint.setColor(0x78000000);
        outlinePaint.setStyle(Paint.Style.STROKE);
        outlinePaint.setStrokeWidth(2.0f);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextSize(20.0f);
        textPaint.setTextAlign(Paint.Align.CENTER);
        iconPaint.setColor(Color.WHITE);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(2.0f);
        borderPaint.setColor(Color.BLACK);
        setSelected(false);
    }

    /** A selected node gets a green outline. */
    public final void setSelected(boolean selected) {
        this.selected = selected;
        outlinePaint.setColor(selected ? Color.argb(255, 76, 175, 80) : Color.WHITE);
    }
}
