package chip.support;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.google.android.material.R;
import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipDrawable;

import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;
import androidx.customview.widget.ExploreByTouchHelper;

import java.lang.reflect.Field;
import java.util.List;

public final class ChipAccessHelper extends ExploreByTouchHelper {
    public final Chip chip;

    public ChipAccessHelper(Chip chip, Chip chip2) {
        super(chip2);
        this.chip = chip;
    }

    @Override // androidx.customview.widget.ExploreByTouchHelper
    public final int getVirtualViewAt(float x, float y) {
        return closeIconBounds().contains((int) x, (int) y) ? 1 : 0;
    }

    @Override // androidx.customview.widget.ExploreByTouchHelper
    public final void getVisibleVirtualViews(List<Integer> arrayList) {
        Chip chip = this.chip;
        Rect rect = new Rect();
        boolean closeIconShown = false;
        arrayList.add(0);
        if (chip.getCloseIcon() != null) {
            ChipDrawable chipDrawable = (ChipDrawable) chip.getChipDrawable();
            if (chipDrawable != null && chipDrawable.isCloseIconVisible() && closeIconClickListener() != null) {
                closeIconShown = true;
            }
            if (closeIconShown) {
                arrayList.add(1);
            }
        }
    }

    @Override // androidx.customview.widget.ExploreByTouchHelper
    public final void onPopulateNodeForVirtualView(int virtualViewId, AccessibilityNodeInfoCompat nodeInfoCompat) {
        CharSequence text;
        boolean enabled = false;
        if (virtualViewId != 1) {
            nodeInfoCompat.setContentDescription("");
            nodeInfoCompat.setBoundsInParent(new Rect());
            return;
        }
        Chip chip = this.chip;
        CharSequence closeIconContentDescription = chip.getCloseIconContentDescription();
        if (closeIconContentDescription != null) {
            nodeInfoCompat.setContentDescription(closeIconContentDescription);
        } else {
            CharSequence chipText = chip.getText();
            Context context = chip.getContext();
            int descriptionRes = R.string.mtrl_chip_close_icon_content_description;
            Object[] formatArgs = new Object[1];
            if (TextUtils.isEmpty(chipText)) {
                text = "";
            } else {
                text = chipText;
            }
            formatArgs[0] = text;
            nodeInfoCompat.setContentDescription(
                    context.getString(descriptionRes, formatArgs).trim());
        }
        nodeInfoCompat.setBoundsInParent(closeIconBounds());
        nodeInfoCompat.addAction(AccessibilityNodeInfoCompat.AccessibilityActionCompat.ACTION_CLICK);
        if (this.chip.isEnabled()) {
            enabled = true;
        }
        nodeInfoCompat.setEnabled(enabled);
    }

    @Override // androidx.customview.widget.ExploreByTouchHelper
    public final boolean onPerformActionForVirtualView(int virtualViewId, int action,
            Bundle arguments) {
        if (action != AccessibilityNodeInfoCompat.ACTION_CLICK) {
            return false;
        }
        return virtualViewId == 0
                ? this.chip.performClick()
                : virtualViewId == 1 && this.chip.performCloseIconClick();
    }

    // Chip keeps its close-icon click listener private; its own touch helper reads the field.
    private View.OnClickListener closeIconClickListener() {
        try {
            Field field = Chip.class.getDeclaredField("onCloseIconClickListener");
            field.setAccessible(true);
            return (View.OnClickListener) field.get(this.chip);
        } catch (ReflectiveOperationException e) {
            return null;
        }
    }

    // The close icon's touch area, truncated to whole pixels; empty without a close icon.
    private Rect closeIconBounds() {
        RectF bounds = new RectF();
        if (this.chip.getChipDrawable() != null) {
            ((ChipDrawable) this.chip.getChipDrawable()).getCloseIconTouchBounds(bounds);
        }
        return new Rect((int) bounds.left, (int) bounds.top, (int) bounds.right,
                (int) bounds.bottom);
    }
}
