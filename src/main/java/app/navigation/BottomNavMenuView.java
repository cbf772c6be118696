/*
 * Lays out the bottom navigation items in one row. onMeasure fills itemWidths with one width per
 * child, using 0 for GONE children. It either gives the selected item a wider slot or splits the
 * width equally, then measures each visible child at exactly its width and sets its own width to
 * their sum. onLayout places the children side by side using their measured widths, so it relies
 * on onMeasure having run first.
 */
package app.navigation;

import android.content.Context;
import android.content.res.Resources;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import androidx.appcompat.view.menu.MenuBuilder;
import androidx.core.view.ViewCompat;

import com.google.android.material.R;
import com.google.android.material.navigation.NavigationBarItemView;
import com.google.android.material.navigation.NavigationBarMenuView;

import java.util.ArrayList;

/**
 * Main menu view used in bottom navigation.
 */
public final class BottomNavMenuView extends NavigationBarMenuView {

    public final int maxItemWidth;
    /**
     * Despite its name this holds material's item min-width dimension. onMeasure reserves this
     * many pixels for each inactive item before it sizes the selected one.
     */
    public final int itemPadding;
    public final int activeItemMaxWidth;
    public final int activeItemMinWidth;
    /**
     * Rebuilt on every onMeasure and indexed like the children, with 0 for GONE children.
     */
    public final ArrayList<Integer> itemWidths = new ArrayList<>();

    public boolean itemHorizontalTranslationEnabled;

    /**
     * Constructor.
     *
     * @param context Context.
     */
    public BottomNavMenuView(Context context) {
        super(context);

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT
        );
        // Both dimensions wrap and the view is centered, so the row is only as wide as its items
        // and sits in the middle of a FrameLayout parent.
        params.gravity = Gravity.CENTER;
        setLayoutParams(params);

        final Resources res = getResources();
        maxItemWidth = res.getDimensionPixelSize(R.dimen.design_bottom_navigation_item_max_width);
        itemPadding = res.getDimensionPixelSize(R.dimen.design_bottom_navigation_item_min_width);
        activeItemMaxWidth = res.getDimensionPixelSize(R.dimen.design_bottom_navigation_active_item_max_width);
        activeItemMinWidth = res.getDimensionPixelSize(R.dimen.design_bottom_navigation_active_item_min_width);
    }

    @Override
    public final void onLayout(boolean changed, int l, int t, int r, int b) {
        final int count = getChildCount();
        final int width = r - l;
        final int height = b - t;
        int used = 0;
        for (int i = 0; i < count; i++) {
            final View child = getChildAt(i);
            if (child.getVisibility() != View.GONE) {
                // In RTL, items are placed from the right edge leftwards: a child of width w spans
                // from width - used - w to width - used, and every child fills the full height.
                if (ViewCompat.getLayoutDirection(this) == View.LAYOUT_DIRECTION_RTL) {
                    child.layout(
                            width - used - child.getMeasuredWidth(),
                            0,
                            width - used,
                            height
                    );
                } else {
                    child.layout(
                            used,
                            0,
                            child.getMeasuredWidth() + used,
                            height
                    );
                }

                // GONE children do not advance the offset, so they take no space.
                used += child.getMeasuredWidth();
            }
        }
    }

    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        final MenuBuilder menu = getMenu();
        final int width = MeasureSpec.getSize(widthMeasureSpec);
        final int count = menu.getVisibleItems().size();
        final int total = getChildCount();
        itemWidths.clear();

        final int height = MeasureSpec.getSize(heightMeasureSpec);
        // Despite the name, this is an EXACTLY spec of this view's height. It is passed as the
        // height spec of every child, so items fill the full height.
        final int widthSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        final boolean shouldUseActiveViews;

        labelVisibilityMode:
        {
            // Mode 0 always widens the selected item. Mode -1 widens it only when more than three
            // items are visible. Any other mode uses equal widths.
            switch (getLabelVisibilityMode()) {
                case 0: // selected
                    shouldUseActiveViews = true;
                    break labelVisibilityMode;
                case -1: // auto
                    shouldUseActiveViews = count > 3;
                    break labelVisibilityMode;
                default:
                    shouldUseActiveViews = false;
                    break labelVisibilityMode;
            }
        }

        if (shouldUseActiveViews && itemHorizontalTranslationEnabled) {
            // Expects a child to exist at the selected position.
            final View activeChild = getChildAt(getSelectedItemPosition());
            int activeItemWidth = activeItemMinWidth;
            if (activeChild.getVisibility() != View.GONE) {
                activeChild.measure(
                        MeasureSpec.makeMeasureSpec(activeItemMaxWidth, MeasureSpec.AT_MOST),
                        widthSpec
                );
                activeItemWidth = Math.max(activeItemWidth, activeChild.getMeasuredWidth());
            }
            // The selected item is left out of the count only when it is visible.
            int inactiveCount = count - ((activeChild.getVisibility() != View.GONE) ? 1 : 0);

            // Example: width 400, itemPadding 56, 4 inactive items, activeItemWidth 96 and
            // activeItemMaxWidth 168 give itemWidth = min(400 - 224, 96) = 96. The remaining 304
            // pixels are split as 76 each, if maxItemWidth allows it.
            int itemWidth = Math.min(width - itemPadding * inactiveCount, Math.min(activeItemWidth, activeItemMaxWidth));
            int availableWidth = width - itemWidth;
            int remainingWidth = Math.min(availableWidth / ((inactiveCount == 0) ? 1 : inactiveCount), maxItemWidth);
            int extra = availableWidth - inactiveCount * remainingWidth;

            for (int i = 0; i < total; i++) {
                int childWidth;
                if (getChildAt(i).getVisibility() != View.GONE) {
                    childWidth = (i == getSelectedItemPosition()) ? itemWidth : remainingWidth;
                    // Leftover pixels from the integer division go one each to the first visible
                    // children, the selected one included. If maxItemWidth capped the share, some
                    // leftover pixels can stay unassigned.
                    if (extra > 0) {
                        childWidth++;
                        extra--;
                    }
                } else {
                    childWidth = 0;
                }
                itemWidths.add(childWidth);
            }
        } else {
            // Example: width 401 and 4 items give itemWidth 100 and extra 1, so the first visible
            // child gets 101 and the rest get 100. The ternary avoids dividing by zero when no
            // items are visible.
            final int itemWidth = Math.min(width / ((count == 0) ? 1 : count), activeItemMaxWidth);
            int extra = width - (itemWidth * count);

            for (int i = 0; i < total; i++) {
                int childWidth;
                if (getChildAt(i).getVisibility() != View.GONE) {
                    if (extra > 0) {
                        childWidth = itemWidth + 1;
                        extra--;
                    } else {
                        childWidth = itemWidth;
                    }
                } else {
                    childWidth = 0;
                }
                itemWidths.add(childWidth);
            }
        }

        int used = 0;
        for (int i = 0; i < total; i++) {
            View child = getChildAt(i);
            if (child.getVisibility() != View.GONE) {
                child.measure(
                        MeasureSpec.makeMeasureSpec(itemWidths.get(i), MeasureSpec.EXACTLY),
                        widthSpec
                );
                child.getLayoutParams().width = child.getMeasuredWidth();
                used += child.getMeasuredWidth();
            }
        }

        // The width is the sum of the children rather than the spec width, which lets the centered
        // bar shrink when the item widths are capped.
        setMeasuredDimension(used, height);
    }

    @Override
    protected NavigationBarItemView createNavigationBarItemView(Context context) {
        // Supplies BottomNavItemView, so items use material's bottom-navigation layout and margin.
        return new BottomNavItemView(context);
    }

    /**
     * Set whether to allow horizontal translation for selected items.
     *
     * @param enabled Enabled flag.
     */
    public void setItemHorizontalTranslationEnabled(boolean enabled) {
        // Only read in onMeasure, so the change takes effect on the next measure pass.
        itemHorizontalTranslationEnabled = enabled;
    }
}
