package app.view;

import android.view.View;

import androidx.core.view.ViewCompat;

import ui.insets.InsetPaddingListener;

/** EdgeInsetsHelper — keeps a setup page's views clear of the system bars. */
public final class EdgeInsetsHelper {

    public static void applyTopInsets(View view) {
        apply(view, view.getPaddingTop(), 0);
    }

    public static void applyBottomInsets(View view) {
        apply(view, view.getPaddingBottom(), 1);
    }

    /** The scroll view keeps clear of side bars and cutouts. */
    public static void applyScrollInsets(View view) {
        apply(view, view.getPaddingLeft(), 2);
    }

    /** The content at the end of a scroll view keeps clear of the navigation bar. */
    public static void applyContentInsets(View view) {
        apply(view, view.getPaddingBottom(), 1);
    }

    public static void apply(View view, int basePadding, int kind) {
        ViewCompat.setOnApplyWindowInsetsListener(view, new InsetPaddingListener(basePadding, kind));
        ViewCompat.requestApplyInsets(view);
    }
}
