/*
 * Base class for a vertical settings page. Subclasses supply a title and add rows made by the
 * builder methods: info, navigation, section header, segmented choice, slider and switch. All
 * sizes pass through dp(), and colours are mostly white at different alphas. Each interactive row
 * forwards user input to a listener the caller supplies: SelectionListener through
 * SegmentClickListener, ValueListener through SliderChangeListener, and ToggleListener through
 * CheckedChangeListener kind 0. Building a row never calls its listener with the starting value.
 */
package app.settings;

import android.view.Gravity;
import app.ui2.ClickDispatcher;

import android.content.Context;
import android.util.TypedValue;
import android.widget.LinearLayout;

import app.settings2.ViewClickListener;
import moe.heroman.eventtest.R;

public abstract class SettingsPanel extends LinearLayout {
    public NavigationListener navigationListener;

    public abstract String getTitle();

    /**
     * Converts dp to whole pixels, since unit 1 is COMPLEX_UNIT_DIP, rounding to the nearest
     * pixel. For example, 8 dp at density 2.75 gives 22 px.
     */
    public final int dp(int v) {
        return Math.round(TypedValue.applyDimension(1, v, getResources().getDisplayMetrics()));
    }

    /**
     * Every panel starts vertical, top-aligned and padded 8 dp on each side, before a subclass
     * adds its rows.
     */
    public SettingsPanel(Context ctx) {
        super(ctx);
        setOrientation(LinearLayout.VERTICAL);
        int pad = this.dp(8);
        this.setPadding(pad, pad, pad, pad);
        this.setGravity(Gravity.TOP);
    }

    /**
     * The divider has no size of its own. Its size comes from the LayoutParams the caller adds it
     * with.
     */
    public final android.view.View createDivider() {
        android.view.View divider = new android.view.View(this.getContext());
        divider.setBackgroundColor(android.graphics.Color.argb(30, 255, 255, 255));
        return divider;
    }

    /**
     * The label has width 0 and weight 1, and the value wraps its text. The value therefore keeps
     * its natural width at the right end, and the label takes the width that is left.
     */
    public final android.widget.LinearLayout createInfoRow(String label, String value) {
        android.widget.LinearLayout row = new android.widget.LinearLayout(this.getContext());
        row.setOrientation(android.widget.LinearLayout.HORIZONTAL);
        int pad = this.dp(3);
        row.setPadding(pad, this.dp(8), pad, this.dp(8));

        android.widget.TextView txt = new android.widget.TextView(this.getContext());
        txt.setText(label);
        txt.setTextColor(android.graphics.Color.argb(200, 255, 255, 255));
        txt.setTextSize(13f);
        android.widget.TextView val2 = new android.widget.TextView(this.getContext());
        val2.setText(value);
        val2.setTextColor(-1);
        val2.setTextSize(13f);
        val2.setGravity(Gravity.END);

        android.widget.LinearLayout.LayoutParams txtParams = new android.widget.LinearLayout.LayoutParams(0, -2, 1f);
        android.widget.LinearLayout.LayoutParams val2Params = new android.widget.LinearLayout.LayoutParams(-2, -2);
        row.addView(txt, txtParams);
        row.addView(val2, val2Params);

        return row;
    }

    /**
     * Builds a tappable row: a label filling the spare width, a 1 by 16 dp separator, and a 20 dp
     * menu icon rotated by -90 degrees. A tap hands this panel, code 4 and targetPanel to a
     * ClickDispatcher.
     */
    public final android.widget.LinearLayout createNavRow(String label, final app.settings.SettingsPanel targetPanel) {
        android.widget.LinearLayout row = new android.widget.LinearLayout(this.getContext());
        row.setOrientation(android.widget.LinearLayout.HORIZONTAL);
        row.setGravity(Gravity.CENTER_VERTICAL);
        row.setPadding(this.dp(10), this.dp(8), this.dp(10), this.dp(8));
        row.setClickable(true);
        row.setFocusable(true);

        android.widget.TextView txt = new android.widget.TextView(this.getContext());
        txt.setText(label);
        txt.setTextColor(-1);
        txt.setTextSize(13f);
        android.widget.LinearLayout.LayoutParams txtParams = new android.widget.LinearLayout.LayoutParams(0, -2, 1f);
        row.addView(txt, txtParams);

        android.view.View separator = new android.view.View(this.getContext());
        separator.setBackgroundColor(android.graphics.Color.argb(50, 255, 255, 255));
        android.widget.LinearLayout.LayoutParams sepParams = new android.widget.LinearLayout.LayoutParams(this.dp(1), this.dp(16));
        sepParams.rightMargin = this.dp(8);
        row.addView(separator, sepParams);

        android.widget.ImageView arrow = new android.widget.ImageView(this.getContext());
        arrow.setImageResource(android.R.drawable.ic_menu_more);
        arrow.setColorFilter(android.graphics.Color.argb(150, 255, 255, 255));
        arrow.setRotation(-90f);
        arrow.setScaleType(android.widget.ImageView.ScaleType.CENTER_INSIDE);
        android.widget.LinearLayout.LayoutParams arrowParams = new android.widget.LinearLayout.LayoutParams(this.dp(20), this.dp(20));
        row.addView(arrow, arrowParams);

        row.setOnClickListener(new ClickDispatcher(this, 4, targetPanel));
        return row;
    }

    /**
     * Returns a full-width 1 dp divider, 8 dp below the content above it. Under it is a label row
     * with a 2 by 10 dp rounded accent bar, then the title at 10 sp.
     */
    public final android.widget.LinearLayout createSectionHeader(String title) {
        android.widget.LinearLayout container = new android.widget.LinearLayout(this.getContext());
        container.setOrientation(android.widget.LinearLayout.VERTICAL);

        android.view.View divider = new android.view.View(this.getContext());
        divider.setBackgroundColor(android.graphics.Color.argb(40, 255, 255, 255));
        android.widget.LinearLayout.LayoutParams divParams = new android.widget.LinearLayout.LayoutParams(-1, this.dp(1));
        divParams.topMargin = this.dp(8);
        container.addView(divider, divParams);

        android.widget.LinearLayout labelRow = new android.widget.LinearLayout(this.getContext());
        labelRow.setOrientation(android.widget.LinearLayout.HORIZONTAL);
        labelRow.setGravity(Gravity.CENTER_VERTICAL);
        labelRow.setPadding(0, this.dp(8), this.dp(8), this.dp(6));
        android.view.View accent = new android.view.View(this.getContext());
        android.graphics.drawable.GradientDrawable accentDrawable = new android.graphics.drawable.GradientDrawable();
        accentDrawable.setColor(android.graphics.Color.argb(200, 100, 180, 255));
        accentDrawable.setCornerRadius((float) this.dp(2));
        accent.setBackground(accentDrawable);
        android.widget.LinearLayout.LayoutParams accentParams = new android.widget.LinearLayout.LayoutParams(this.dp(2), this.dp(10));
        accentParams.leftMargin = this.dp(2);
        accentParams.rightMargin = this.dp(4);
        labelRow.addView(accent, accentParams);
        android.widget.TextView titleText = new android.widget.TextView(this.getContext());
        titleText.setText(title);
        titleText.setTextColor(android.graphics.Color.argb(220, 255, 255, 255));
        titleText.setTextSize(10f);
        labelRow.addView(titleText);
        container.addView(labelRow);
        return container;
    }

    /**
     * options.length sets both the number of segments and the group's weight sum. Each segment has
     * width 0 and weight 1, so all segments get equal width. selectedIndex only sets the starting
     * highlight: if it is outside 0 to length minus 1, nothing starts highlighted.
     */
    public final android.widget.LinearLayout createChoiceRow(String label, String[] options, int selectedIndex, final app.settings.SelectionListener listener) {
        android.widget.LinearLayout row = new android.widget.LinearLayout(this.getContext());
        row.setOrientation(android.widget.LinearLayout.HORIZONTAL);
        row.setGravity(Gravity.CENTER_VERTICAL);
        row.setPadding(this.dp(8), this.dp(6), this.dp(8), this.dp(6));

        android.widget.TextView labelView = new android.widget.TextView(this.getContext());
        labelView.setText(label);
        labelView.setTextColor(-1);
        labelView.setTextSize(13f);
        android.widget.LinearLayout.LayoutParams labelParams = new android.widget.LinearLayout.LayoutParams(this.dp(80), -2);
        row.addView(labelView, labelParams);
        // group
        final android.widget.LinearLayout group = new android.widget.LinearLayout(this.getContext());
        group.setOrientation(android.widget.LinearLayout.HORIZONTAL);
        group.setWeightSum((float) options.length);
        // background rounded
        android.graphics.drawable.GradientDrawable groupBg = new android.graphics.drawable.GradientDrawable();
        groupBg.setColor(android.graphics.Color.argb(100, 80, 80, 80));
        groupBg.setCornerRadius((float) this.dp(6));
        group.setBackground(groupBg);
        group.setPadding(this.dp(1), this.dp(1), this.dp(1), this.dp(1));
        android.widget.LinearLayout.LayoutParams groupParams = new android.widget.LinearLayout.LayoutParams(0, -2, 1f);
        groupParams.leftMargin = this.dp(8);
        for(int i = 0; i < options.length; i++) {
            android.widget.TextView segment = new android.widget.TextView(this.getContext());
            segment.setText(options[i]);
            segment.setTextColor(-1);
            segment.setTextSize(11f);
            segment.setGravity(Gravity.CENTER);
            segment.setPadding(this.dp(4), this.dp(4), this.dp(4), this.dp(4));
            segment.setClickable(true);
            segment.setFocusable(true);
            android.widget.LinearLayout.LayoutParams segParams = new android.widget.LinearLayout.LayoutParams(0, -2, 1f);
            // The 1 dp gap between neighbours lets the group background show through as a
            // separator line.
            if(i > 0)
                segParams.leftMargin = this.dp(1);
            if(i == selectedIndex) {
                android.graphics.drawable.GradientDrawable segBg = new android.graphics.drawable.GradientDrawable();
                segBg.setColor(android.graphics.Color.argb(220, 100, 100, 100));
                segBg.setCornerRadius((float) this.dp(5));
                segment.setBackground(segBg);
            } else {
                segment.setBackground(null);
            }
            // Each segment gets its own SegmentClickListener holding index i and the shared group.
            // A tap moves the highlight within the group and reports i to listener.
            segment.setOnClickListener(new SegmentClickListener(this, group, i, listener));
            group.addView(segment, segParams);
        }
        row.addView(group, groupParams);
        return row;
    }

    public final android.widget.LinearLayout createSliderRow(String label, float value, float min, float max, float step, boolean showPercent, final app.settings.ValueListener listener) {
        android.widget.LinearLayout row = new android.widget.LinearLayout(this.getContext());
        row.setOrientation(android.widget.LinearLayout.HORIZONTAL);
        row.setGravity(Gravity.CENTER_VERTICAL);
        row.setPadding(this.dp(8), this.dp(6), this.dp(8), this.dp(6));

        android.widget.TextView labelView = new android.widget.TextView(this.getContext());
        labelView.setText(label);
        labelView.setTextColor(-1);
        labelView.setTextSize(13f);
        android.widget.LinearLayout.LayoutParams labelParams = new android.widget.LinearLayout.LayoutParams(this.dp(80), -2);
        row.addView(labelView, labelParams);
        // The SeekBar counts whole steps from 0 up to round((max - min) / step). For example, min
        // 0.1, max 2.0 and step 0.1 give 19 steps, and a value of 1.0 maps to progress 9. SeekBar
        // clamps any progress outside that range.
        int steps = Math.round((max - min) / step);
        final android.widget.SeekBar seekBar = new android.widget.SeekBar(this.getContext());
        seekBar.setMax(steps);
        int progress = Math.round((value - min) / step);
        seekBar.setProgress(progress);
        android.widget.LinearLayout.LayoutParams seekParams = new android.widget.LinearLayout.LayoutParams(0, -2, 1f);
        seekParams.leftMargin = this.dp(3);
        seekParams.rightMargin = this.dp(3);
        android.widget.TextView valueText = new android.widget.TextView(this.getContext());
        valueText.setTextColor(android.graphics.Color.argb(200, 255, 255, 255));
        valueText.setTextSize(13f);
        valueText.setGravity(Gravity.END);
        valueText.setMinWidth(this.dp(40));
        // The label is computed back from the clamped progress, not from value, so it matches the
        // thumb. The cap catches rounding that lands past max. For example, max 1 with step 0.4
        // gives 3 steps, and 3 × 0.4 = 1.2 is shown as 1.0.
        float currentVal = min + seekBar.getProgress() * step;
        if(currentVal > max) {
            currentVal = max;
        }
        // Percent mode multiplies by 100 and rounds, so 0.75 shows as 75%. Otherwise String.format
        // prints one decimal in the default locale.
        if(showPercent) {
            int pct = Math.round(currentVal * 100f);
            valueText.setText(pct + "%");
        } else {
            valueText.setText(String.format("%.1f", currentVal));
        }
        android.widget.ImageView minusBtn = new android.widget.ImageView(this.getContext());
        minusBtn.setImageResource(R.drawable.ic_minus);
        minusBtn.setScaleType(android.widget.ImageView.ScaleType.CENTER_INSIDE);
        minusBtn.setPadding(this.dp(3), this.dp(3), this.dp(3), this.dp(3));
        android.graphics.drawable.GradientDrawable minusBg = new android.graphics.drawable.GradientDrawable();
        minusBg.setColor(android.graphics.Color.argb(60, 255, 255, 255));
        minusBg.setCornerRadius((float) this.dp(5));
        minusBtn.setBackground(minusBg);
        android.widget.LinearLayout.LayoutParams minusParams = new android.widget.LinearLayout.LayoutParams(this.dp(24), this.dp(24));
        // Minus uses ViewClickListener code 8, and plus uses ActionClickListener with steps and 1.
        // Both are handed only the SeekBar, so a progress change they make reaches listener
        // through SliderChangeListener.
        minusBtn.setOnClickListener(new ViewClickListener(8, seekBar));

        android.widget.ImageView addBtn = new android.widget.ImageView(getContext());
        addBtn.setImageResource(R.drawable.ic_plus);
        addBtn.setScaleType(android.widget.ImageView.ScaleType.CENTER_INSIDE);
        addBtn.setPadding(this.dp(3), this.dp(3), this.dp(3), this.dp(3));
        android.graphics.drawable.GradientDrawable addBg = new android.graphics.drawable.GradientDrawable();
        addBg.setColor(android.graphics.Color.argb(60, 255, 255, 255));
        addBg.setCornerRadius((float) this.dp(5));
        addBtn.setBackground(addBg);
        android.widget.LinearLayout.LayoutParams addParams = new android.widget.LinearLayout.LayoutParams(this.dp(24), this.dp(24));
        addBtn.setOnClickListener(new app.overlay.ActionClickListener(seekBar, steps, 1));
        // The change listener is attached after setProgress, so building the row does not call
        // listener with the starting value.
        seekBar.setOnSeekBarChangeListener(new SliderChangeListener(min, step, max, showPercent, valueText, listener));

        // The row's order is label, minus, bar, plus, then the value text.
        row.addView(minusBtn, minusParams);
        row.addView(seekBar, seekParams);
        row.addView(addBtn, addParams);
        row.addView(valueText);
        return row;
    }

    public final android.widget.LinearLayout createSwitchRow(String label, boolean checked, final app.settings.ToggleListener listener) {
        android.widget.LinearLayout row = new android.widget.LinearLayout(this.getContext());
        row.setOrientation(android.widget.LinearLayout.HORIZONTAL);
        row.setGravity(Gravity.CENTER_VERTICAL);
        row.setPadding(this.dp(8), this.dp(6), this.dp(8), this.dp(6));

        android.widget.TextView labelView = new android.widget.TextView(this.getContext());
        labelView.setText(label);
        labelView.setTextColor(-1);
        labelView.setTextSize(13f);
        android.widget.LinearLayout.LayoutParams labelParams = new android.widget.LinearLayout.LayoutParams(0, -2, 1f);
        row.addView(labelView, labelParams);

        android.widget.Switch toggle = new android.widget.Switch(this.getContext());
        toggle.setChecked(checked);
        // setChecked runs before this listener is attached, so the starting state is not reported
        // to listener.
        toggle.setOnCheckedChangeListener(new CheckedChangeListener(0, listener));
        row.addView(toggle);
        return row;
    }

    public void setNavigationListener(NavigationListener listener) {
        this.navigationListener = listener;
    }
}
