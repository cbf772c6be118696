/*
 * Builds a vertical panel that edits a ClickGestureItem in place: three sliders for height, scale
 * and minDelay, then two switches for enabledA and enabledB. Each control gets an IndexedItem
 * holding this view and a fixed index, which its listener uses to pick the field to write. Sliders
 * hand theirs to SeekProgressListener and switches to CheckedChangeListener. Edits land on the
 * caller's settings instance, and listener may be null.
 */
package app.settings2;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;
import app.action.ClickGestureItem;
import app.settings.CheckedChangeListener;
import app.ui.UiUtils;
import app.ui2.DispatchHolder;
import moe.heroman.eventtest.R;

public final class RangeSettingsView extends LinearLayout {

    public final ClickGestureItem settings;
    /**
     * Receives the edited settings after each slider change; SeekProgressListener checks it for
     * null before calling bind.
     */
    public final DispatchHolder listener;

    public RangeSettingsView(Context context, ClickGestureItem settings,
            DispatchHolder listener) {
        super(context);
        this.settings = settings;
        this.listener = listener;

        setOrientation(VERTICAL);
        setPadding(dp(20), dp(20), dp(20), dp(20));

        TextView title = new TextView(getContext());
        UiUtils.setTextStyle(title,
                R.string.scroll_hint, 0xFFCCCCCC, 13);
        title.setPadding(0, 0, 0, dp(15));
        addView(title);

        addDivider();

        // Indices 0 to 2 match the switch in SeekProgressListener, which clamps to these same min
        // and max values, so a range changed here needs the same change there.
        addSlider(
                getContext().getString(R.string.scroll_distance),
                60, 2000, settings.height, new IndexedItem(this, 0));
        addSlider(
                getContext().getString(R.string.scroll_scale),
                100, 3000, settings.scale, new IndexedItem(this, 1));
        addSlider(
                getContext().getString(R.string.scroll_min_interval),
                10, 1000, settings.minDelay, new IndexedItem(this, 2));

        addDivider();

        // Indices 3 and 4 go to CheckedChangeListener with kind 2 rather than to
        // SeekProgressListener.
        addSwitch(
                getContext().getString(R.string.scroll_vertical),
                settings.enabledA, new IndexedItem(this, 3));
        addSwitch(
                getContext().getString(R.string.scroll_inverted),
                settings.enabledB, new IndexedItem(this, 4));
    }

    /**
     * A SeekBar only runs from 0 to its max, so the slider is shifted by min: progress = value -
     * min, and SeekProgressListener adds min back. Example: min 60 and max 2000 give a bar max of
     * 1940, and a current of 500 becomes progress 440.
     */
    public final void addSlider(String name, int min, int max, int current, IndexedItem items) {
        LinearLayout row = new LinearLayout(getContext());
        row.setOrientation(HORIZONTAL);
        row.setGravity(Gravity.CENTER_VERTICAL);
        row.setPadding(0, dp(10), 0, dp(10));

        TextView label = new TextView(getContext());
        label.setText(name);
        label.setTextColor(Color.WHITE);
        label.setTextSize(14);
        label.setMinWidth(dp(80));
        row.addView(label);

        SeekBar seek = new SeekBar(getContext());
        seek.setMax(max - min);

        // Out-of-range stored values are pinned before display, e.g. current 30 with min 60 shows
        // 60 at progress 0, though the settings field keeps 30 until the bar moves.
        int clamped = Math.max(min, Math.min(max, current));
        seek.setProgress(clamped - min);
        LayoutParams seekParams =
                new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1);
        seek.setLayoutParams(seekParams);
        row.addView(seek);

        TextView value = new TextView(getContext());
        value.setText(String.valueOf(clamped));
        value.setTextColor(Color.CYAN);
        value.setTextSize(14);
        value.setPadding(dp(10), 0, 0, 0);
        value.setMinWidth(dp(60));
        row.addView(value);

        // Attached after setProgress, so setting the initial position does not write back into
        // settings.
        seek.setOnSeekBarChangeListener(new SeekProgressListener(min, value, items));

        addView(row);
    }

    public final void addDivider() {
        View divider = new View(getContext());
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, dp(1));
        divider.setLayoutParams(params);
        divider.setBackgroundColor(0xFF444444);
        divider.setPadding(0, dp(5), 0, dp(5));
        addView(divider);
    }

    public final void addSwitch(String label, boolean checked, IndexedItem target) {
        LinearLayout row = new LinearLayout(getContext());
        row.setOrientation(HORIZONTAL);
        row.setGravity(Gravity.CENTER_VERTICAL);
        row.setPadding(0, dp(10), 0, dp(10));

        TextView text = new TextView(getContext());
        text.setText(label);
        text.setTextColor(Color.WHITE);
        text.setTextSize(14);
        UiUtils.setLayoutParams(
                0, LayoutParams.WRAP_CONTENT, 1, text);
        row.addView(text);

        Switch toggle = new Switch(getContext());
        toggle.setChecked(checked);
        toggle.setOnCheckedChangeListener(new CheckedChangeListener(2, target));
        row.addView(toggle);

        addView(row);
    }

    /**
     * Converts density-independent pixels to whole pixels for this display; at density 2.0, dp(20)
     * gives 40.
     */
    public final int dp(int dp) {
        return Math.round(TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics()));
    }
}
