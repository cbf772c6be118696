package app.navigation;

import android.content.Context;

import com.google.android.material.R;
import com.google.android.material.navigation.NavigationBarItemView;

/**
 * Item used in bottom navigation.
 */
public final class BottomNavItemView extends NavigationBarItemView {

    /**
     * Constructor.
     *
     * @param context Context.
     */
    public BottomNavItemView(Context context) {
        super(context);
    }

    /**
     * Both overrides return material's bottom-navigation item layout and margin.
     */
    @Override
    public int getItemLayoutResId() {
        return R.layout.design_bottom_navigation_item;
    }

    @Override
    public int getItemDefaultMarginResId() {
        return R.dimen.design_bottom_navigation_margin;
    }
}
