package moe.heroman.eventtest;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

/**
 * MainActivity — the launcher: hosts the app's own screens.
 */
public final class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
    }

    /** Pops the top full-screen fragment off the back stack. */
    public void popFragment() {
        getSupportFragmentManager().popBackStack();
    }
}
