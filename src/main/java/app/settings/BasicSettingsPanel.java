/*
 * Holds the state and helpers for the basic mouse settings panel: a static table of polling rate
 * labels, the sensitivity, the selected rate index, the rate choice row and an optional overlay
 * window. Chip highlighting walks the rate row's choice container, and the overlay is removed on
 * request and again when the panel leaves its window.
 */
package app.settings;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import app.bridge.SettingsStore;
import moe.heroman.eventtest.R;

/**
 * Basic mouse settings panel. Its rows (sensitivity, cursor size, polling rate, about)
 * are added by {@link MouseSettingsPage}.
 */
public final class BasicSettingsPanel extends SettingsPanel {

    /**
     * Built once at class load from the first five entries of SettingsStore.delays, so that array
     * must hold at least five values; 0 becomes "Pro" and any other n becomes "nHz", e.g. 500
     * gives "500Hz".
     */
    public static final String[] pollingRateLabels = new String[5];
    static {
        int[] delays = SettingsStore.delays;
        for (int i = 0; i < 5; i++) {
            pollingRateLabels[i] = delays[i] == 0 ? "Pro" : (delays[i] + "Hz");
        }
    }

    public float sensitivity;
    public int pollingRateIndex;
    public LinearLayout rateRow;
    public FrameLayout overlay;

    public BasicSettingsPanel(Context context) {
        super(context);
    }

    @Override
    public String getTitle() { return getContext().getString(R.string.basic_settings); }

    // --- Polling rate stepper overlay ---

    public final void dismissOverlay() {
        if (overlay != null) {
            // Removal failures are swallowed and overlay is cleared either way, so a repeated call
            // is a no-op.
            try { ((WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE)).removeView(overlay); } catch (Exception e) {}
            overlay = null;
        }
    }

    public final void highlightRate(int idx) {
        if (rateRow == null) return;
        // Expects the chip container as child 1 of the rate row; an idx outside the chip range
        // clears every chip.
        View v = rateRow.getChildAt(1);
        if (!(v instanceof LinearLayout)) return;
        LinearLayout cont = (LinearLayout) v;
        for (int j = 0; j < cont.getChildCount(); j++) {
            View chip = cont.getChildAt(j);
            if (j == idx) {
                GradientDrawable d = new GradientDrawable();
                d.setColor(Color.argb(220, 100, 100, 100));
                d.setCornerRadius(dp(5));
                chip.setBackground(d);
            } else {
                chip.setBackground(null);
            }
        }
    }

    @Override
    public final void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        dismissOverlay();
    }

}
