/*
 * Supplies a two-page ViewPager2: position 0 builds a GameSelectFragment and position 1 a
 * SettingsFragment. The latest instance of each is kept in a public field so the activity can
 * reach the live pages.
 */
package app.pager;

import androidx.fragment.app.Fragment;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import moe.heroman.eventtest.MainActivity;

import app.settings3.GameSelectFragment;
import app.settings3.SettingsFragment;

/**
 * PatternPagerAdapter — ViewPager2 adapter with two pages.
 */
public final class PatternPagerAdapter extends FragmentStateAdapter {

    public GameSelectFragment editorPage;
    public SettingsFragment recoilPage;

    public PatternPagerAdapter(MainActivity activity) {
        super(activity);
    }

    @Override
    public final int getItemCount() { return 2; }

    @Override
    public final Fragment createFragment(int position) {
        if (position == 0) {
            return editorPage = new GameSelectFragment();
        }
        return recoilPage = new SettingsFragment();
    }
}
