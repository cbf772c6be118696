package app.navigation;

import com.google.android.material.navigation.NavigationBarView;

/**
 * Bottom navigation variant of {@link NavigationBarView.OnItemSelectedListener}.
 */
public interface BottomNavMenuItemType extends NavigationBarView.OnItemSelectedListener {
}
