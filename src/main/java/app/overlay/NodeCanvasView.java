package app.overlay;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;

import app.action.ActionBuilder;

/**
 * NodeCanvasView — the full-screen canvas of the macro position editor: each tap step (type 1) is
 * a point at x, y and each swipe step (type 2) an arrow from startX, startY to endX, endY. Dragging
 * a point writes its new coordinates into the step's params.
 */
public final class NodeCanvasView extends View {
    public final ArrayList<ActionBuilder> items;
    public final Paint pointPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final float radius;
    /** The dragged step and the param names of its dragged point; null while idle. */
    public ActionBuilder dragged;
    public String draggedX;
    public String draggedY;

    public NodeCanvasView(Context context, ArrayList<ActionBuilder> items) {
        super(context);
        this.items = items;
        radius = 18 * getResources().getDisplayMetrics().density;
        pointPaint.setColor(Color.argb(160, 68, 214, 44));
        linePaint.setColor(Color.argb(220, 255, 193, 7));
        linePaint.setStrokeWidth(radius / 4);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextSize(radius);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        for (int i = 0; i < items.size(); i++) {
            ActionBuilder step = items.get(i);
            String label = String.valueOf(i + 1);
            if (step.actionType == 1) {
                drawPoint(canvas, step.params.optInt("x"), step.params.optInt("y"), label);
            } else if (step.actionType == 2) {
                float sx = step.params.optInt("startX"), sy = step.params.optInt("startY");
                float ex = step.params.optInt("endX"), ey = step.params.optInt("endY");
                canvas.drawLine(sx, sy, ex, ey, linePaint);
                // The arrow head: two short strokes back from the end point.
                double angle = Math.atan2(ey - sy, ex - sx);
                for (double side : new double[] {-0.5, 0.5}) {
                    canvas.drawLine(ex, ey, (float) (ex - radius * Math.cos(angle + side)),
                            (float) (ey - radius * Math.sin(angle + side)), linePaint);
                }
                drawPoint(canvas, sx, sy, label);
            }
        }
    }

    private void drawPoint(Canvas canvas, float x, float y, String label) {
        canvas.drawCircle(x, y, radius, pointPaint);
        canvas.drawText(label, x, y - (textPaint.descent() + textPaint.ascent()) / 2, textPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int x = (int) event.getX();
        int y = (int) event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                dragged = null;
                // The last step drawn is on top, so it is hit first.
                for (int i = items.size() - 1; i >= 0 && dragged == null; i--) {
                    ActionBuilder step = items.get(i);
                    if (step.actionType == 1) {
                        grab(step, "x", "y", x, y);
                    } else if (step.actionType == 2 && !grab(step, "endX", "endY", x, y)) {
                        grab(step, "startX", "startY", x, y);
                    }
                }
                return dragged != null;
            case MotionEvent.ACTION_MOVE:
                if (dragged != null) {
                    dragged.putParam(x, draggedX);
                    dragged.putParam(y, draggedY);
                    invalidate();
                }
                return dragged != null;
            default:
                boolean handled = dragged != null;
                dragged = null;
                return handled;
        }
    }

    private boolean grab(ActionBuilder step, String keyX, String keyY, int x, int y) {
        if (Math.hypot(step.params.optInt(keyX) - x, step.params.optInt(keyY) - y) > radius * 1.5) {
            return false;
        }
        dragged = step;
        draggedX = keyX;
        draggedY = keyY;
        return true;
    }
}
