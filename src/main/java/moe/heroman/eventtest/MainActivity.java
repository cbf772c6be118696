package moe.heroman.eventtest;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import app.pager.PatternPagerAdapter;
import app.updater.UpdateChecker;
import moe.heroman.eventtest.floatingservice.FloatingService;

/**
 * MainActivity — the launcher: the home pager (games, settings) with its bottom navigation; the
 * setup screens are pushed over it into fragment_container and popped with popFragment(). It asks
 * for an app update on start.
 */
public final class MainActivity extends AppCompatActivity {

    public ViewPager2 pager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // The overlay service waits in the foreground for the launched game (MainThreadTask 28).
        startService(new Intent(this, FloatingService.class));
        pager = findViewById(R.id.main_pager);
        pager.setAdapter(new PatternPagerAdapter(this));
        BottomNavigationView navigation = findViewById(R.id.bottom_navigation);
        navigation.setOnItemSelectedListener(item -> {
            pager.setCurrentItem(item.getItemId() == R.id.nav_games ? 0 : 1);
            return true;
        });
        pager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                navigation.getMenu().getItem(position).setChecked(true);
            }
        });
        UpdateChecker.check(this);
    }

    /** Pushes a full-screen fragment over the home pager. */
    public void pushFragment(androidx.fragment.app.Fragment fragment) {
        getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, fragment)
                .addToBackStack(null).commit();
    }

    /** Pops the top full-screen fragment off the back stack. */
    public void popFragment() {
        getSupportFragmentManager().popBackStack();
    }
}
