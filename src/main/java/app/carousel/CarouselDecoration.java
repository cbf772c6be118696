package app.carousel;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.R;
import com.google.android.material.carousel.CarouselLayoutManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Draws one line per entry in items along an edge of the carousel; the colour is reset for every
 * entry and the stroke width for every draw.
 */
public final class CarouselDecoration extends RecyclerView.ItemDecoration {
    public final Paint strokePaint;
    public final List items;
    public CarouselDecoration() {
        Paint paint = new Paint();
        this.strokePaint = paint;
        this.items = Collections.unmodifiableList(new ArrayList());
        paint.setStrokeWidth(5.0f);
        // This colour and the 5 px width above are only starting values, since onDrawOver()
        // overwrites both before drawing anything.
        paint.setColor(-65281);
    }

    @Override // androidx.recyclerview.widget.RecyclerView.ItemDecoration
    public final void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        // Stroke width is reread from a dimension resource on every draw, so it follows the
        // current resources rather than the constructor's 5 px.
        float res = parent.getResources().getDimension(R.dimen.m3_carousel_debug_keyline_width);
        Paint paint = this.strokePaint;
        paint.setStrokeWidth(res);
        for (Object item : this.items) {
            item.getClass();
            int i = -65281;
            // Weights 1.0 and 0.0 mean each channel equals that of i. For example, alpha =
            // alpha(i) * 1 + alpha(-16776961) * 0 = alpha(i).
            int alpha = (int) ((Color.alpha(i) * 1.0f) + (0.0f * Color.alpha(-16776961)));
            int blue = (int) ((Color.blue(i) * 1.0f) + (Color.blue(-16776961) * 0.0f));
            int red = (int) ((Color.red(i) * 1.0f) + (Color.red(-16776961) * 0.0f));
            paint.setColor(Color.argb(alpha, red, (int) ((1.0f * Color.green(i)) + (Color.green(-16776961) * 0.0f)), blue));
            // When the carousel is horizontal the line runs at x = 0 from q.top() to q.bottom();
            // otherwise it runs at y = 0 from q.left() to q.right(). The manager keeps its own
            // helper private, so q is the same helper built here.
            CarouselLayoutManager manager = (CarouselLayoutManager) parent.getLayoutManager();
            AnchorStrategy q = new CarouselAnchorStrategy(manager, manager.isHorizontal() ? 1 : 0);
            if (((CarouselLayoutManager) parent.getLayoutManager()).isHorizontal()) {
                c.drawLine(0.0f, q.top(), 0.0f, q.bottom(), paint);
            } else {
                c.drawLine(q.left(), 0.0f, q.right(), 0.0f, paint);
            }
        }
    }
}
