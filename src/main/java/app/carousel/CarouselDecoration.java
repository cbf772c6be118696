package app.carousel;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.r0_2;

import com.google.android.material.carousel.CarouselLayoutManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.util.SharedLocals;

/**
 * Draws one line per entry in items along an edge of the carousel; the colour is reset for every
 * entry and the stroke width for every draw.
 */
public final class CarouselDecoration extends r0_2 {
    public final Paint strokePaint;
    public final List items;
    public CarouselDecoration() {
        Paint paint = new Paint();
        this.strokePaint = paint;
        this.items = Collections.unmodifiableList(new ArrayList());
        paint.setStrokeWidth(5.0f);
        // This colour and the 5 px width above are only starting values, since h() overwrites both
        // before drawing anything.
        paint.setColor(-65281);
    }

    @Override // androidx.recyclerview.widget.r0_2
    public final void h(Canvas c, RecyclerView parent) {
        // Stroke width is reread from a dimension resource on every draw, so it follows the
        // current resources rather than the constructor's 5 px.
        float res = parent.getResources().getDimension(2131165421);
        Paint paint = this.strokePaint;
        paint.setStrokeWidth(res);
        for (Item item : (List<Item>) this.items) {
            item.getClass();
            ThreadLocal threadLocal = SharedLocals.THREAD_LOCAL;
            int i = -65281;
            // Weights 1.0 and 0.0 mean each channel equals that of i. For example, alpha =
            // alpha(i) * 1 + alpha(-16776961) * 0 = alpha(i).
            int alpha = (int) ((Color.alpha(i) * 1.0f) + (0.0f * Color.alpha(-16776961)));
            int blue = (int) ((Color.blue(i) * 1.0f) + (Color.blue(-16776961) * 0.0f));
            int red = (int) ((Color.red(i) * 1.0f) + (Color.red(-16776961) * 0.0f));
            paint.setColor(Color.argb(alpha, red, (int) ((1.0f * Color.green(i)) + (Color.green(-16776961) * 0.0f)), blue));
            // When F0() is true the line runs at x = 0 from q.top() to q.bottom(); otherwise it
            // runs at y = 0 from q.left() to q.right().
            if (((CarouselLayoutManager) parent.getLayoutManager()).F0()) {
                c.drawLine(0.0f, ((CarouselLayoutManager) parent.getLayoutManager()).q.top(), 0.0f, ((CarouselLayoutManager) parent.getLayoutManager()).q.bottom(), paint);
            } else {
                c.drawLine(((CarouselLayoutManager) parent.getLayoutManager()).q.left(), 0.0f, ((CarouselLayoutManager) parent.getLayoutManager()).q.right(), 0.0f, paint);
            }
        }
    }
}
