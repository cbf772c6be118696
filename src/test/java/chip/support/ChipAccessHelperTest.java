package chip.support;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Outline;
import android.view.View.MeasureSpec;

import androidx.appcompat.view.ContextThemeWrapper;
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;

import com.google.android.material.R;
import com.google.android.material.chip.Chip;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ChipAccessHelperTest {
    @Test
    public void closeIconIsASecondVirtualViewThatRemovesTheChip() {
        Chip chip = new Chip(new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.Theme_MaterialComponents_Light));
        chip.setText("Sniper");
        chip.setCloseIconVisible(true);
        int[] closed = {0};
        chip.setOnCloseIconClickListener(v -> closed[0]++);
        chip.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        chip.layout(0, 0, chip.getMeasuredWidth(), chip.getMeasuredHeight());
        chip.draw(new Canvas(Bitmap.createBitmap(chip.getWidth(), chip.getHeight(), Bitmap.Config.ARGB_8888)));
        ChipAccessHelper helper = new ChipAccessHelper(chip, chip);

        List<Integer> ids = new ArrayList<>();
        helper.getVisibleVirtualViews(ids);
        assertEquals(List.of(0, 1), ids);
        chip.setOnCloseIconClickListener(null);
        ids.clear();
        helper.getVisibleVirtualViews(ids);
        assertEquals("a close icon without a listener is no item", List.of(0), ids);
        chip.setOnCloseIconClickListener(v -> closed[0]++);
        assertEquals(1, helper.getVirtualViewAt(chip.getWidth() - 8, chip.getHeight() / 2f));
        assertEquals(0, helper.getVirtualViewAt(4, chip.getHeight() / 2f));

        AccessibilityNodeInfoCompat node = AccessibilityNodeInfoCompat.obtain();
        helper.onPopulateNodeForVirtualView(1, node);
        assertEquals("Remove Sniper", node.getContentDescription().toString());
        assertTrue(node.isEnabled());
        assertTrue(helper.onPerformActionForVirtualView(1, AccessibilityNodeInfoCompat.ACTION_CLICK, null));
        assertEquals(1, closed[0]);
        assertFalse(helper.onPerformActionForVirtualView(1, AccessibilityNodeInfoCompat.ACTION_FOCUS, null));

        Outline outline = new Outline();
        new ChipOutlineProvider(chip).getOutline(chip, outline);
        assertFalse(outline.isEmpty());
    }
}
