package chip.support;

import android.content.Context;
import android.graphics.Rect;
import android.text.TextUtils;

import com.google.android.material.chip.Chip;

import explore.ExploreHelper;
import nodeinfo.NodeActionSet;
import nodeinfo.NodeInfoWrapper;

import java.util.ArrayList;

public final class ChipAccessHelper extends ExploreHelper {
    public final Chip chip;

    public ChipAccessHelper(Chip chip, Chip chip2) {
        super(chip2);
        this.chip = chip;
    }

    @Override // explore.ExploreHelper
    public final void getVisibleVirtualViews(ArrayList arrayList) {
        Chip chip = this.chip;
        Rect rect = Chip.w;
        boolean closeIconShown = false;
        arrayList.add(0);
        if (chip.c()) {
            Item chipDrawable = chip.e;
            if (chipDrawable != null && chipDrawable.checkable && chip.h != null) {
                closeIconShown = true;
            }
            if (closeIconShown) {
                arrayList.add(1);
            }
        }
    }

    @Override // explore.ExploreHelper
    public final void onPopulateNodeForVirtualView(int virtualViewId, NodeInfoWrapper nodeInfoCompat) {
        CharSequence text;
        boolean enabled = false;
        if (virtualViewId != 1) {
            nodeInfoCompat.node.setContentDescription("");
            nodeInfoCompat.node.setBoundsInParent(Chip.w);
            return;
        }
        Chip chip = this.chip;
        CharSequence closeIconContentDescription = chip.getCloseIconContentDescription();
        if (closeIconContentDescription != null) {
            nodeInfoCompat.node.setContentDescription(closeIconContentDescription);
        } else {
            CharSequence chipText = chip.getText();
            Context context = chip.getContext();
            int descriptionRes = 2131820888;
            Object[] formatArgs = new Object[1];
            if (TextUtils.isEmpty(chipText)) {
                text = "";
            } else {
                text = chipText;
            }
            formatArgs[0] = text;
            nodeInfoCompat.node.setContentDescription(
                    context.getString(descriptionRes, formatArgs).trim());
        }
        nodeInfoCompat.node.setBoundsInParent(Chip.a(this.chip));
        nodeInfoCompat.addAction(NodeActionSet.CLICK);
        if (this.chip.isEnabled()) {
            enabled = true;
        }
        nodeInfoCompat.node.setEnabled(enabled);
    }
}
