package app.overlay;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

/**
 * HudBarView — a draggable HUD window that shows lines of text on a rounded background; a double
 * tap runs doubleTapAction.
 */
public abstract class HudBarView extends DraggableWindowView {
    public final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final int pad;
    /** The live recoil value the bar shows. */
    public volatile float recoilValue;
    public Runnable doubleTapAction;
    private long lastClick;

    public HudBarView(Context context) {
        super(context);
        setWillNotDraw(false);
        setDraggable(true);
        float density = getResources().getDisplayMetrics().density;
        pad = Math.round(6 * density);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextSize(12 * density);
        backgroundPaint.setColor(Color.argb(150, 0, 0, 0));
        setOnClickListener(v -> {
            long now = System.currentTimeMillis();
            if (now - lastClick < 300 && doubleTapAction != null) {
                doubleTapAction.run();
            }
            lastClick = now;
        });
    }

    /** May be called from the recoil threads. */
    public void setRecoilValue(float value) {
        recoilValue = value;
        postInvalidate();
    }

    /** The text shown, one entry per line. */
    protected abstract String[] lines();

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float width = 0;
        String[] lines = lines();
        for (String line : lines) {
            width = Math.max(width, textPaint.measureText(line));
        }
        setMeasuredDimension(Math.round(width) + 2 * pad,
                Math.round(lines.length * textPaint.getFontSpacing()) + 2 * pad);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawRoundRect(0, 0, getWidth(), getHeight(), pad, pad, backgroundPaint);
        float y = pad - textPaint.ascent();
        for (String line : lines()) {
            canvas.drawText(line, pad, y, textPaint);
            y += textPaint.getFontSpacing();
        }
    }
}
