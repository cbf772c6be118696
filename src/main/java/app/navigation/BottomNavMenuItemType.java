package app.navigation;

import com.google.android.material.navigation.i_2;

/**
 * Bottom navigation variant of {@link i_2}.
 */
public interface BottomNavMenuItemType extends i_2 {
}
