package app.navigation;

import android.content.Context;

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
     * Both overrides return fixed resource ids, so they must be kept in step with the app's
     * generated resource table.
     */
    @Override
    public int getItemLayoutResId() {
        return 2131492894;
    }

    @Override
    public int getItemDefaultMarginResId() {
        return 2131165288;
    }
}
