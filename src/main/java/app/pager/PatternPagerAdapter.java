package app.pager;

import androidx.viewpager2.adapter.d_2;

import moe.heroman.eventtest.MainActivity;

import app.settings3.GameSelectFragment;
import app.settings3.SettingsFragment;

/**
 * PatternPagerAdapter — ViewPager2 adapter with two pages.
 */
public final class PatternPagerAdapter extends d_2 {

    public GameSelectFragment editorPage;
    public SettingsFragment recoilPage;

    public PatternPagerAdapter(MainActivity activity) {
        super(activity);
    }

    @Override
    public final int a() { return 2; }
}
