/*
 * Builds a settings panel for a ScreenRegionConfig and, while enabled, also takes key and scroll
 * events as a KeyEventFilter. The constructor only calls super, so settings must be assigned
 * before buildLayout, which reads its fields and wires each control to a listener holding this
 * view; those listeners reach back through the public fields and notifyChanged. The key row and
 * mode chips exist only if enabled2 was true when buildLayout ran, so their fields stay null
 * otherwise and the update methods check for that. Taken input events are posted to the view's
 * message queue rather than handled inline.
 */
package app.settings2;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;
import app.action.ScreenRegionConfig;
import app.core.LayoutBehavior;
import app.overlay.ActionClickListener;
import app.ui.Event;
import app.ui.PressEvent;
import app.ui.ScrollEvent;
import app.ui.UiUtils;
import app.ui2.DispatchHolder;
import app.ui2.TaskRunnable;
import input.keys.KeyEventFilter;
import moe.heroman.eventtest.R;

public final class SettingsView extends LinearLayout implements KeyEventFilter {

    /**
     * Edited in place; notifyChanged hands this same object to listener.
     */
    public ScreenRegionConfig settings;
    public DispatchHolder listener;
    /**
     * Gates input filtering: while false, accept rejects every event and onDetachedFromWindow
     * posts nothing.
     */
    public boolean enabled;

    /**
     * pathText and pickButton are created only in the enabled2 branch of buildLayout and stay null
     * otherwise.
     */
    public TextView pathText;
    public Button pickButton;
    public boolean active;

    /**
     * Index of the highlighted mode chip, copied from settings.mode in buildLayout;
     * updateOptionHighlight compares each chip against it.
     */
    public int selectedOption;
    /**
     * Null until the enabled2 branch of buildLayout runs; then holds one chip per mode string,
     * three in all.
     */
    public TextView[] optionViews;

    public Switch autoSwitch;

    public Switch toggleSwitch;

    /**
     * Each seek bar is paired with the TextView that shows its value; they are public fields,
     * reachable by the listeners given this view.
     */
    public SeekBar firstSeekBar;
    public TextView firstValue;
    public SeekBar secondSeekBar;
    public TextView secondValue;
    public SeekBar thirdSeekBar;
    public TextView thirdValue;
    public SeekBar limitSeekBar;
    public TextView limitValueText;

    public SettingsView(Context context) {
        super(context);
    }

    /**
     * Returns true only when the event was taken: a press that is active with a nonzero offset, or
     * a scroll with a nonzero value. The work is posted rather than done here, and the last
     * DeferredRefresh argument tells which case it came from: 0 for a press, 1 for a scroll.
     */
    @Override
    public final boolean accept(Event event) {
        if (!enabled) {
            return false;
        }

        // Type 2 is cast to PressEvent and type 4 to ScrollEvent; any other type falls through to
        // false.
        if (event.type == 2) {
            PressEvent key = (PressEvent) event;
            if (key.active && key.offset != 0) {
                post(new DeferredRefresh(this, key.offset, 0));
                return true;
            }
        }

        if (event.type == 4) {
            int dir = ((ScrollEvent) event).value;
            // A zero scroll value carries no direction, so it is not taken and accept returns
            // false.
            if (dir != 0) {
                // Scroll direction is passed on as 512 (forward) or 513 (backward)
                int offset = dir > 0 ? 512 : 513;
                post(new DeferredRefresh(this, offset, 1));
                return true;
            }
        }

        return false;
    }

    /**
     * A 1 dp dark gray line across the full width, placed between groups of rows.
     */
    public final void addDivider() {
        View divider = new View(getContext());
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, dp(1));
        divider.setLayoutParams(params);
        divider.setBackgroundColor(0xFF444444);
        divider.setPadding(0, dp(5), 0, dp(5));
        addView(divider);
    }

    public final int dp(int dp) {
        return Math.round(TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics()));
    }

    /**
     * Does nothing while listener is null; otherwise passes the shared settings object to bind.
     */
    public final void notifyChanged() {
        if (listener != null) {
            listener.bind(settings);
        }
    }

    /**
     * Only appends rows and removes none, so each call adds a full set; settings must be assigned
     * first because every row reads from it.
     */
    public final void buildLayout() {
        TextView title = new TextView(getContext());
        UiUtils.setTextStyle(title,
                R.string.fps_view_hint, 0xFFCCCCCC, 13);
        title.setPadding(0, 0, 0, dp(15));
        addView(title);

        addDivider();

        LinearLayout autoRow = new LinearLayout(getContext());
        autoRow.setOrientation(LinearLayout.HORIZONTAL);
        autoRow.setGravity(Gravity.CENTER_VERTICAL);
        autoRow.setPadding(0, dp(10), 0, dp(5));

        TextView autoLabel = new TextView(getContext());
        autoLabel.setText(getContext().getString(R.string.fps_full_screen));
        autoLabel.setTextColor(Color.WHITE);
        autoLabel.setTextSize(14);
        UiUtils.setLayoutParams(
                0, LayoutParams.WRAP_CONTENT, 1, autoLabel);

        autoRow.addView(autoLabel);

        // The switch is kept in a field, and its listener is attached after setChecked so the
        // initial state does not trigger it.
        autoSwitch = new Switch(getContext());
        autoSwitch.setChecked(settings.fullScreen);
        autoSwitch.setOnCheckedChangeListener(new CheckedModeListener(this, 0));
        autoRow.addView(autoSwitch);

        addView(autoRow);

        addDivider();

        LinearLayout toggleRow = new LinearLayout(getContext());
        toggleRow.setOrientation(LinearLayout.HORIZONTAL);
        toggleRow.setGravity(Gravity.CENTER_VERTICAL);
        toggleRow.setPadding(0, dp(10), 0, dp(5));

        TextView toggleLabel = new TextView(getContext());
        toggleLabel.setText(getContext().getString(R.string.fps_allow_overlap));
        toggleLabel.setTextColor(Color.WHITE);
        toggleLabel.setTextSize(14);
        UiUtils.setLayoutParams(
                0, LayoutParams.WRAP_CONTENT, 1, toggleLabel);

        toggleRow.addView(toggleLabel);

        toggleSwitch = new Switch(getContext());
        // Mirrors settings.allowOverlap; as with the first switch, the listener is added after the
        // initial state.
        toggleSwitch.setChecked(settings.allowOverlap);
        toggleSwitch.setOnCheckedChangeListener(new CheckedModeListener(this, 1));
        toggleRow.addView(toggleSwitch);

        addView(toggleRow);

        // The limit follows the toggle: 1..1000 as progress 0..999, like the width and height.
        LinearLayout limitRow = new LinearLayout(getContext());
        // The limit row sets no orientation and so uses LinearLayout's default, horizontal.
        limitRow.setGravity(Gravity.CENTER_VERTICAL);
        limitSeekBar = new SeekBar(getContext());
        limitSeekBar.setMax(999);
        // Example: a stored limit of 250 puts the bar at 249 and the label at 250; the label shows
        // the stored value, not the raw progress.
        limitSeekBar.setProgress(settings.limit - 1);
        limitSeekBar.setLayoutParams(
                new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        limitRow.addView(limitSeekBar);
        limitValueText = new TextView(getContext());
        limitValueText.setText(String.valueOf(settings.limit));
        limitValueText.setTextColor(Color.CYAN);
        limitValueText.setTextSize(14);
        limitValueText.setPadding(dp(10), 0, 0, 0);
        limitValueText.setMinWidth(dp(50));
        limitRow.addView(limitValueText);
        addView(limitRow);

        LinearLayout widthRow = new LinearLayout(getContext());
        widthRow.setOrientation(LinearLayout.HORIZONTAL);
        widthRow.setGravity(Gravity.CENTER_VERTICAL);
        widthRow.setPadding(0, dp(5), 0, dp(5));

        TextView widthLabel = new TextView(getContext());
        widthLabel.setText(getContext().getString(R.string.fps_width));
        widthLabel.setTextColor(Color.WHITE);
        widthLabel.setTextSize(14);
        widthLabel.setMinWidth(dp(120));
        widthRow.addView(widthLabel);

        firstSeekBar = new SeekBar(getContext());
        firstSeekBar.setMax(999);
        // Example: widthScale 100 gives progress 99 and the label 100; height uses the same shift.
        int widthVal = settings.widthScale;
        firstSeekBar.setProgress(widthVal - 1);
        firstSeekBar.setLayoutParams(
                new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        widthRow.addView(firstSeekBar);

        firstValue = new TextView(getContext());
        firstValue.setText(String.valueOf(widthVal));
        firstValue.setTextColor(Color.CYAN);
        firstValue.setTextSize(14);
        firstValue.setPadding(dp(10), 0, 0, 0);
        firstValue.setMinWidth(dp(50));
        widthRow.addView(firstValue);

        addView(widthRow);

        LinearLayout heightRow = new LinearLayout(getContext());
        heightRow.setOrientation(LinearLayout.HORIZONTAL);
        heightRow.setGravity(Gravity.CENTER_VERTICAL);
        heightRow.setPadding(0, dp(5), 0, dp(10));

        TextView heightLabel = new TextView(getContext());
        heightLabel.setText(getContext().getString(R.string.fps_height));
        heightLabel.setTextColor(Color.WHITE);
        heightLabel.setTextSize(14);
        heightLabel.setMinWidth(dp(120));
        heightRow.addView(heightLabel);

        secondSeekBar = new SeekBar(getContext());
        secondSeekBar.setMax(999);
        int heightVal = settings.heightScale;
        secondSeekBar.setProgress(heightVal - 1);
        secondSeekBar.setLayoutParams(
                new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        heightRow.addView(secondSeekBar);

        secondValue = new TextView(getContext());
        secondValue.setText(String.valueOf(heightVal));
        secondValue.setTextColor(Color.CYAN);
        secondValue.setTextSize(14);
        secondValue.setPadding(dp(10), 0, 0, 0);
        secondValue.setMinWidth(dp(50));
        heightRow.addView(secondValue);

        addView(heightRow);

        LinearLayout threshRow = new LinearLayout(getContext());
        threshRow.setOrientation(LinearLayout.HORIZONTAL);
        threshRow.setGravity(Gravity.CENTER_VERTICAL);
        threshRow.setPadding(0, dp(5), 0, dp(10));

        TextView threshLabel = new TextView(getContext());
        threshLabel.setText(getContext().getString(R.string.fps_smoothing));
        threshLabel.setTextColor(Color.WHITE);
        threshLabel.setTextSize(14);
        threshLabel.setMinWidth(dp(120));
        threshRow.addView(threshLabel);

        thirdSeekBar = new SeekBar(getContext());
        // Unlike the other three bars, the threshold has no offset: progress equals the stored
        // value, from 0 to 500.
        thirdSeekBar.setMax(500);
        thirdSeekBar.setProgress(settings.threshold);
        thirdSeekBar.setLayoutParams(
                new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        threshRow.addView(thirdSeekBar);

        thirdValue = new TextView(getContext());
        thirdValue.setText(String.valueOf(settings.threshold));
        thirdValue.setTextColor(Color.CYAN);
        thirdValue.setTextSize(14);
        thirdValue.setPadding(dp(10), 0, 0, 0);
        thirdValue.setMinWidth(dp(50));
        threshRow.addView(thirdValue);

        addView(threshRow);

        // Listeners are attached only after every initial setProgress. Otherwise those calls would
        // fire change callbacks and write back during construction. Indices 0, 1, 2 and 3 select
        // width, height, threshold and limit.
        firstSeekBar.setOnSeekBarChangeListener(new MacroSeekListener(this, 0));
        secondSeekBar.setOnSeekBarChangeListener(new MacroSeekListener(this, 1));
        thirdSeekBar.setOnSeekBarChangeListener(new MacroSeekListener(this, 2));
        limitSeekBar.setOnSeekBarChangeListener(new MacroSeekListener(this, 3));

        addDivider();

        LinearLayout macroRow = new LinearLayout(getContext());
        macroRow.setOrientation(LinearLayout.HORIZONTAL);
        macroRow.setPadding(0, dp(5), 0, dp(5));

        TextView macroLabel = new TextView(getContext());
        macroLabel.setText(getContext().getString(R.string.fps_toggle_key_enabled));
        macroLabel.setTextColor(Color.WHITE);
        macroLabel.setTextSize(14);
        UiUtils.setLayoutParams(
                0, LayoutParams.WRAP_CONTENT, 1, macroLabel);
        macroRow.addView(macroLabel);

        Switch macroSwitch = new Switch(getContext());
        // The key row below is built only if enabled2 is already true at this point.
        macroSwitch.setChecked(settings.enabled2);
        macroSwitch.setOnCheckedChangeListener(new CheckedModeListener(this, 2));
        macroRow.addView(macroSwitch);

        addView(macroRow);

        if (settings.enabled2) {
            LinearLayout keyRow = new LinearLayout(getContext());
            keyRow.setOrientation(LinearLayout.HORIZONTAL);
            keyRow.setGravity(Gravity.CENTER_VERTICAL);
            keyRow.setPadding(0, dp(10), 0, dp(10));

            TextView label = new TextView(getContext());
            label.setText(getContext().getString(R.string.fps_key) + ":");
            label.setTextColor(Color.WHITE);
            label.setTextSize(14);
            UiUtils.setLayoutParams(
                    0, LayoutParams.WRAP_CONTENT, 1, label);
            keyRow.addView(label);

            pathText = new TextView(getContext());
            pathText.setTextColor(Color.CYAN);
            pathText.setTextSize(14);
            pathText.setPadding(dp(10), 0, dp(10), 0);
            // Called after pathText exists, since updatePathLabel returns early while it is null.
            updatePathLabel();
            keyRow.addView(pathText);

            pickButton = new Button(getContext());
            pickButton.setText(getContext().getString(R.string.key_record));
            pickButton.setOnClickListener(new ViewClickListener(10, this));
            keyRow.addView(pickButton);

            addView(keyRow);

            LinearLayout optionRow = new LinearLayout(getContext());
            optionRow.setOrientation(LinearLayout.HORIZONTAL);
            optionRow.setGravity(Gravity.CENTER_VERTICAL);
            optionRow.setPadding(0, dp(10), 0, dp(10));

            TextView optionLabel = new TextView(getContext());
            optionLabel.setText(getContext().getString(R.string.fps_mode) + ":");
            optionLabel.setTextColor(Color.WHITE);
            optionLabel.setTextSize(14);
            optionLabel.setPadding(0, 0, dp(10), 0);
            optionRow.addView(optionLabel);

            String[] options = {
                getContext().getString(R.string.fps_mode_hold),
                getContext().getString(R.string.fps_mode_toggle),
                getContext().getString(R.string.fps_mode_offset)
            };

            // Taken from settings before the chips exist, so updateOptionHighlight below marks the
            // stored mode.
            selectedOption = settings.mode;

            LinearLayout optionGroup = new LinearLayout(getContext());
            optionGroup.setOrientation(LinearLayout.HORIZONTAL);
            optionGroup.setGravity(Gravity.CENTER);

            // One rounded, faint white background behind the whole chip group; the chosen chip
            // draws its own darker background on top.
            GradientDrawable chipBg = new GradientDrawable();
            chipBg.setCornerRadius(dp(6));
            chipBg.setColor(Color.argb(30, 255, 255, 255));
            optionGroup.setBackground(chipBg);
            optionGroup.setPadding(dp(2), dp(2), dp(2), dp(2));

            optionViews = new TextView[options.length];
            // Each chip gets equal weight, and every chip after the first gets a 2 dp left margin
            // so the group's background shows between them.
            for (int i = 0; i < options.length; i++) {
                TextView chip = new TextView(getContext());
                chip.setText(options[i]);
                chip.setTextSize(11);
                chip.setGravity(Gravity.CENTER);
                chip.setPadding(dp(8), dp(6), dp(8), dp(6));

                LayoutParams chipParams =
                        new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1);
                if (i > 0) {
                    chipParams.leftMargin = dp(2);
                }
                chip.setLayoutParams(chipParams);
                // The chip index i goes to the listener; since updateOptionHighlight compares the
                // same index with selectedOption, taken from settings.mode, the array order fixes
                // which mode value each chip stands for.
                chip.setOnClickListener(new ActionClickListener(this, i, 2));
                optionViews[i] = chip;
                optionGroup.addView(chip);
            }

            updateOptionHighlight();
            optionGroup.setLayoutParams(
                    new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));

            optionRow.addView(optionGroup);
            addView(optionRow);
        }
    }

    /**
     * Shows the key stored in settings.maxCount: a positive code is named through
     * LayoutBehavior.keyLabel, and zero or a negative code shows the not-set text. Does nothing
     * before the key row is built.
     */
    public final void updatePathLabel() {
        if (pathText == null) {
            return;
        }

        int code = settings.maxCount;
        if (code > 0) {
            String name = LayoutBehavior.keyLabel(getContext(), code);
            pathText.setText(name);
        } else {
            pathText.setText(getContext().getString(R.string.not_set));
        }
    }

    /**
     * Redraws every chip from selectedOption: the selected one gets a rounded gray background and
     * white text, the rest lose their background and use translucent white. A selectedOption
     * outside 0..2 leaves no chip highlighted. Example: selectedOption 1 highlights only the
     * middle chip.
     */
    public final void updateOptionHighlight() {
        if (optionViews == null) {
            return;
        }

        for (int i = 0; i < optionViews.length; i++) {
            TextView chip = optionViews[i];
            if (i == selectedOption) {
                GradientDrawable bg = new GradientDrawable();
                bg.setCornerRadius(dp(4));
                bg.setColor(Color.argb(220, 100, 100, 100));
                chip.setBackground(bg);
                chip.setTextColor(Color.WHITE);
            } else {
                chip.setBackground(null);
                chip.setTextColor(Color.argb(180, 255, 255, 255));
            }
        }
    }

    /**
     * When the view leaves its window while enabled, a TaskRunnable with code 19 is posted for
     * this view; nothing is posted when disabled.
     */
    @Override
    public final void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        if (enabled) {
            post(new TaskRunnable(19, this));
        }
    }
}
