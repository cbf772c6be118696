/*
 * Draws a fixed-size pad of four arrows and turns touches on them into direction codes 1 up, 2
 * down, 3 left and 4 right. onSizeChanged computes the arrow boxes, and onDraw and onTouchEvent
 * both use them, so drawing and hit-testing match. A press reports its direction to the listener
 * at once and schedules pressRunnable 400 ms later; release or cancel removes that task and clears
 * the highlight. While disabled, arrows use the disabled colors and presses are ignored.
 */
package app.ui2;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import app.overlay3.OnDirectionListener;
import app.util.ColorUtil;

public final class DirectionPad extends View {
    public static final int ACTIVE_COLOR = Color.argb(255, 76, 175, 80);
    public static final int ARROW_COLOR = Color.argb(100, 255, 255, 255);
    public static final int BACKGROUND_COLOR = Color.argb(230, 40, 40, 40);
    public static final int DISABLED_COLOR = Color.argb(255, 50, 50, 55);
    public static final int NORMAL_COLOR = Color.argb(255, 70, 70, 75);
    /**
     * Width and height are fixed at 100 by 70 dp, and onMeasure applies them whatever the parent's
     * measure specs say.
     */
    public final int width = dpToPx(100);
    public final int height = dpToPx(70);
    public final int padding;
    public final int arrowSize = dpToPx(28);
    public final int cornerRadius;
    public final GradientDrawable background;
    public final Paint fillPaint;
    public final Paint arrowPaint;
    public final RectF upRect = new RectF();
    public final RectF downRect = new RectF();
    public final RectF leftRect = new RectF();
    public final RectF rightRect = new RectF();
    /**
     * 0 means no arrow held; 1 to 4 match the codes onDraw passes to drawArrow for up, down, left
     * and right.
     */
    public int pressedDirection = 0;
    public boolean enabled = false;
    public OnDirectionListener directionListener;
    public final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Posted on the main-thread handler 400 ms after a press and removed on release, so it only
     * runs when a press is held at least that long.
     */
    public final ActionTask pressRunnable = new ActionTask(0, this);

    public DirectionPad(Context context) {
        super(context);
        dpToPx(4);
        this.cornerRadius = dpToPx(12);
        this.padding = dpToPx(6);
        this.background = new GradientDrawable();
        this.background.setColor(BACKGROUND_COLOR);
        // Radii come in x,y pairs for top-left, top-right, bottom-right and bottom-left, so only
        // the two bottom corners are rounded.
        this.background.setCornerRadii(new float[]{0.0f, 0.0f, 0.0f, 0.0f, this.cornerRadius, this.cornerRadius, this.cornerRadius, this.cornerRadius});
        this.fillPaint = new Paint(1);
        this.fillPaint.setStyle(Paint.Style.FILL);
        this.arrowPaint = new Paint(1);
        this.arrowPaint.setStyle(Paint.Style.FILL);
        setElevation(25.0f);
    }

    public final int dpToPx(int dp) {
        // Unit 1 is TypedValue.COMPLEX_UNIT_DIP; rounding gives whole pixels, e.g. 28 dp at
        // density 2.0 becomes 56 px.
        return Math.round(TypedValue.applyDimension(1, dp, getResources().getDisplayMetrics()));
    }

    @Override
    public final void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        this.background.setBounds(0, 0, w, h);
        // Integer division happens before the float conversion, so an odd width such as 201 px
        // gives a center of 100, not 100.5.
        float cx = getWidth() / 2;
        float cy = getHeight() / 2;
        float r = this.arrowSize / 2.0f;
        // Worked example at density 2.0. A 200 by 140 px view has padding 12, arrowSize 56 and r
        // 28. That gives up (72,12,128,68), down (72,72,128,128), left (12,42,68,98) and right
        // (132,42,188,98), so the four boxes do not overlap.
        this.upRect.set(cx - r, this.padding, cx + r, this.padding + this.arrowSize);
        this.downRect.set(cx - r, (getHeight() - this.padding) - this.arrowSize, cx + r, getHeight() - this.padding);
        this.leftRect.set(this.padding, cy - r, this.padding + this.arrowSize, cy + r);
        this.rightRect.set((getWidth() - this.padding) - this.arrowSize, cy - r, getWidth() - this.padding, cy + r);
    }

    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(this.width, this.height);
    }

    @Override
    public final void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        this.background.draw(canvas);
        drawArrow(canvas, this.upRect, 1);
        drawArrow(canvas, this.downRect, 2);
        drawArrow(canvas, this.leftRect, 3);
        drawArrow(canvas, this.rightRect, 4);
    }

    public final void drawArrow(Canvas canvas, RectF rect, int direction) {
        int color;
        if (!this.enabled) {
            color = DISABLED_COLOR;
        } else if (this.pressedDirection == direction) {
            color = ACTIVE_COLOR;
        } else {
            color = NORMAL_COLOR;
        }
        this.fillPaint.setColor(color);
        canvas.drawRoundRect(rect, dpToPx(6), dpToPx(6), this.fillPaint);
        this.arrowPaint.setColor(this.enabled ? -1 : ARROW_COLOR);
        float centerX = rect.centerX();
        float centerY = rect.centerY();
        // The triangle tip sits 0.35 of arrowSize from the center and the base half that distance
        // on the opposite side, e.g. 19.6 and 9.8 px for a 56 px arrow.
        float half = this.arrowSize * 0.35f;
        Path path = new Path();
        // The shape comes from ColorUtil.ordinal. A result outside 0–3 leaves the path
        // empty, so only the rounded square is drawn.
        switch (ColorUtil.ordinal(direction)) {
            case 0: // 上
                path.moveTo(centerX, centerY - half);
                path.lineTo(centerX - half, centerY + (half * 0.5f));
                path.lineTo(centerX + half, centerY + (half * 0.5f));
                path.close();
                break;
            case 1: // 下
                path.moveTo(centerX, centerY + half);
                path.lineTo(centerX - half, centerY - (half * 0.5f));
                path.lineTo(centerX + half, centerY - (half * 0.5f));
                path.close();
                break;
            case 2: // 左
                path.moveTo(centerX - half, centerY);
                path.lineTo(centerX + (half * 0.5f), centerY - half);
                path.lineTo(centerX + (half * 0.5f), centerY + half);
                path.close();
                break;
            case 3: // 右
                path.moveTo(centerX + half, centerY);
                path.lineTo(centerX - (half * 0.5f), centerY - half);
                path.lineTo(centerX - (half * 0.5f), centerY + half);
                path.close();
                break;
        }
        canvas.drawPath(path, this.arrowPaint);
    }

    @Override
    public final boolean onTouchEvent(MotionEvent motionEvent) {
        float x = motionEvent.getX();
        float y = motionEvent.getY();
        switch (motionEvent.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (this.enabled) {
                    // Boxes are tested in up, down, left, right order and the first hit wins. A
                    // touch outside all of them leaves pressedDirection at 0, so neither the
                    // callback nor the delayed task follows.
                    if (this.upRect.contains(x, y)) {
                        this.pressedDirection = 1;
                    } else if (this.downRect.contains(x, y)) {
                        this.pressedDirection = 2;
                    } else if (this.leftRect.contains(x, y)) {
                        this.pressedDirection = 3;
                    } else if (this.rightRect.contains(x, y)) {
                        this.pressedDirection = 4;
                    }
                    if (this.pressedDirection != 0) {
                        if (this.directionListener != null) {
                            this.directionListener.onDirection(this.pressedDirection);
                        }
                        this.handler.postDelayed(this.pressRunnable, 400L);
                    }
                    invalidate();
                }
                // Every action returns true, so the view keeps receiving the whole gesture even
                // when disabled or when the touch missed all arrows. ACTION_MOVE changes nothing,
                // so sliding onto another arrow does not switch direction.
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Removing the pending task on release or cancel keeps it from firing after the
                // finger is lifted.
                this.handler.removeCallbacks(this.pressRunnable);
                this.pressedDirection = 0;
                invalidate();
                return true;
            default:
                return true;
        }
    }

    public void setOnDirectionListener(OnDirectionListener listener) {
        this.directionListener = listener;
    }

    @Override
    public void setEnabled(boolean enabled) {
        // Redraws only when the value actually changes, so repeated calls with the same value do
        // no work.
        if (this.enabled != enabled) {
            this.enabled = enabled;
            invalidate();
        }
    }
}
