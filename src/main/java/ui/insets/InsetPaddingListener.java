package ui.insets;

import android.view.View;

import androidx.core.graphics.Insets;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.WindowInsetsCompat;

/**
 * InsetPaddingListener — pads a view by the system bars: kind 0 top, 1 bottom, 2 left and right,
 * each basePadding plus the inset.
 */
public final class InsetPaddingListener implements OnApplyWindowInsetsListener {
    public final int basePadding;
    public final int kind;

    public InsetPaddingListener(int basePadding, int kind) {
        this.basePadding = basePadding;
        this.kind = kind;
    }

    @Override
    public WindowInsetsCompat onApplyWindowInsets(View view, WindowInsetsCompat insets) {
        Insets bars = insets.getInsets(WindowInsetsCompat.Type.systemBars() | WindowInsetsCompat.Type.displayCutout());
        switch (kind) {
            case 0:
                view.setPadding(view.getPaddingLeft(), basePadding + bars.top, view.getPaddingRight(), view.getPaddingBottom());
                break;
            case 1:
                view.setPadding(view.getPaddingLeft(), view.getPaddingTop(), view.getPaddingRight(), basePadding + bars.bottom);
                break;
            default:
                view.setPadding(basePadding + bars.left, view.getPaddingTop(), basePadding + bars.right, view.getPaddingBottom());
                break;
        }
        return insets;
    }
}
