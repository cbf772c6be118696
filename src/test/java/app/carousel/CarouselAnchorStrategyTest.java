package app.carousel;

import static org.junit.Assert.assertEquals;

import android.view.View.MeasureSpec;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.carousel.CarouselLayoutManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CarouselAnchorStrategyTest {
    static String edges(AnchorStrategy bounds) {
        return bounds.orientation + ": " + bounds.left() + " " + bounds.top() + " " + bounds.right() + " " + bounds.bottom();
    }

    @Test
    public void boundsAreInsetByPaddingAcrossTheScrollAxis() {
        RecyclerView carousel = new RecyclerView(RuntimeEnvironment.getApplication());
        CarouselLayoutManager manager = new CarouselLayoutManager();
        carousel.setLayoutManager(manager);
        carousel.setPadding(10, 20, 30, 40);
        carousel.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int type) { return null; }
            @Override public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) { }
            @Override public int getItemCount() { return 0; }
        });
        carousel.measure(MeasureSpec.makeMeasureSpec(400, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(200, MeasureSpec.EXACTLY));
        carousel.layout(0, 0, 400, 200);

        assertEquals("0: 0 20 400 160", edges(new CarouselAnchorStrategy(manager, 1)));
        assertEquals("1: 10 0 370 200", edges(new CarouselAnchorStrategy(manager, 0)));
    }
}
