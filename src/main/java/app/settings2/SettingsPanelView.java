/*
 * Builds a vertical settings panel from a KeyActionConfig and writes user choices back into that
 * same object. The constructor creates every row in order: title, interval slider, flag switch,
 * three-way mode selector, a percent section with a trigger-key picker and slider, a three-way
 * style selector, and a four-picker options section. Click and seek listeners call back into this
 * view's public fields and methods, so those fields form the state the listeners share. While
 * selectedIndex is zero or more, accept() turns key presses and scrolls into posted KeyCaptureTask
 * objects for that picker. On detach the view unregisters from the EventDispatcher and removes any
 * overlay.
 */
package app.settings2;

import android.content.Context;
import app.bridge.EventDispatcher;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;
import moe.heroman.eventtest.R;
import app.action.KeyActionConfig;
import app.core.LayoutBehavior;
import app.ui.Event;
import app.ui.PressEvent;
import app.ui.ScrollEvent;
import app.ui.UiUtils;
import app.ui2.DispatchHolder;
import app.ui2.TaskRunnable;
import app.ui2.MainThreadTask;
import input.keys.KeyEventFilter;

/**
 * Settings panel with key bindings, sliders and option selectors.
 * Captures key input while a key picker is selected.
 */
public final class SettingsPanelView extends LinearLayout implements KeyEventFilter {

    /**
     * The config is changed in place, through storeValue among others, and the same instance is
     * handed to changeCallback.bind, so the receiver sees the edited object.
     */
    public final KeyActionConfig settings;
    /**
     * May be null; notifyChanged checks for that before calling bind.
     */
    public final DispatchHolder changeCallback;

    // Slider references
    public final SeekBar intervalSeekBar;
    /**
     * Shows the interval as a number; at construction it holds settings.size itself, not the
     * slider progress.
     */
    public final TextView intervalLabel;
    public final SeekBar percentSeekBar;
    public final TextView percentLabel;
    /**
     * Shown only while selectedMode differs from DEFAULT_MODE.
     */
    public final LinearLayout percentSection;
    public final TextView styleValue;
    /**
     * Shown only while selectedStyle is 2, the third style button.
     */
    public final LinearLayout optionsSection;

    // Key picker state
    public int selectedIndex = -1;
    /**
     * Filled by addModeOption for option indices 0 to 3; setSelectedIndex maps the same indices
     * onto these views, with index 4 going to styleValue.
     */
    public TextView firstValueView, secondValueView, thirdValueView, fourthValueView;

    // Style and mode options
    public static final int DEFAULT_MODE = 0;
    /** Index of the selected mode button. */
    public int selectedMode = DEFAULT_MODE;
    /**
     * Always three buttons, one per mode label; refreshModeButtons highlights the one whose index
     * equals selectedMode.
     */
    public final TextView[] modeButtons;

    /**
     * Seeded from settings.keyMode; an index outside 0 to 2 leaves no style button highlighted and
     * keeps optionsSection hidden.
     */
    public int selectedStyle;
    public final TextView[] styleButtons;

    /**
     * Null when no overlay is attached; removeOverlay resets it to null after removal.
     */
    public FrameLayout overlayFrame;

    /**
     * Each section reads its starting values from swipeSettings, and the fields these sections
     * refer to (the button arrays, the value views, the sections) are assigned before the first
     * refresh or visibility call that reads them.
     */
    public SettingsPanelView(Context context, KeyActionConfig swipeSettings,
                       DispatchHolder listener) {
        super(context);
        this.settings = swipeSettings;
        this.changeCallback = listener;

        setOrientation(VERTICAL);
        setPadding(dp(20), dp(20), dp(20), dp(20));

        // Title
        TextView title = new TextView(getContext());
        UiUtils.setTextStyle(title, R.string.settings_panel_title, 0xFFCCCCCC, 13);
        title.setPadding(0, 0, 0, dp(15));
        addView(title);

        addDivider();

        // Interval slider
        LinearLayout intervalRow = new LinearLayout(getContext());
        intervalRow.setOrientation(HORIZONTAL);
        intervalRow.setGravity(Gravity.CENTER_VERTICAL);
        intervalRow.setPadding(0, dp(10), 0, dp(10));

        TextView intervalTitle = new TextView(getContext());
        intervalTitle.setText(getContext().getString(R.string.repeat_interval_label));
        intervalTitle.setTextColor(Color.WHITE);
        intervalTitle.setTextSize(14);
        intervalTitle.setMinWidth(dp(80));
        intervalRow.addView(intervalTitle);

        intervalSeekBar = new SeekBar(getContext());
        // The track has 811 positions; together with the 90 offset below, sizes 90 to 900 fit on
        // it.
        intervalSeekBar.setMax(810);
        // Progress is stored offset by 90, so a size of 300 places the thumb at 210.
        intervalSeekBar.setProgress(swipeSettings.size - 90);
        intervalSeekBar.setLayoutParams(
            new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        intervalRow.addView(intervalSeekBar);

        intervalLabel = new TextView(getContext());
        intervalLabel.setText(String.valueOf(swipeSettings.size));
        intervalLabel.setTextColor(0xFF00FFFF);
        intervalLabel.setTextSize(14);
        intervalLabel.setPadding(dp(10), 0, 0, 0);
        intervalLabel.setMinWidth(dp(60));
        intervalRow.addView(intervalLabel);
        // The second argument, 0 here and 1 for the percent slider, tells the shared listener
        // class which slider it is serving.
        intervalSeekBar.setOnSeekBarChangeListener(new PanelSeekListener(this, 0));

        addView(intervalRow);
        addDivider();

        // Flag toggle
        LinearLayout flagRow = new LinearLayout(getContext());
        flagRow.setOrientation(HORIZONTAL);
        flagRow.setGravity(Gravity.CENTER_VERTICAL);
        flagRow.setPadding(0, dp(10), 0, dp(10));

        TextView flagLabel = new TextView(getContext());
        flagLabel.setText(getContext().getString(R.string.use_flag_label));
        flagLabel.setTextColor(Color.WHITE);
        flagLabel.setTextSize(14);
        UiUtils.setLayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1, flagLabel);
        flagRow.addView(flagLabel);

        Switch flagSwitch = new Switch(getContext());
        flagSwitch.setChecked(swipeSettings.allowOverlap);
        // The listener receives the array holding itself
        CompoundButton.OnCheckedChangeListener[] flagListeners = new CompoundButton.OnCheckedChangeListener[1];
        // The assignment runs inside the call, so the array already holds the listener before the
        // switch can fire it.
        flagSwitch.setOnCheckedChangeListener(flagListeners[0] = new ActionListener2(this, flagListeners));
        flagRow.addView(flagSwitch);
        addView(flagRow);

        addDivider();

        // --- Mode Selection (segmented control) ---
        LinearLayout modeRow = new LinearLayout(getContext());
        modeRow.setOrientation(HORIZONTAL);
        modeRow.setGravity(Gravity.CENTER_VERTICAL);
        modeRow.setPadding(0, dp(10), 0, dp(10));

        TextView modeLabel = new TextView(getContext());
        modeLabel.setText(getContext().getString(R.string.mode) + ":");
        modeLabel.setTextColor(Color.WHITE);
        modeLabel.setTextSize(14);
        modeLabel.setPadding(0, 0, dp(10), 0);
        modeRow.addView(modeLabel);

        String[] modeLabels = {
            getContext().getString(R.string.mode_layer_a),
            getContext().getString(R.string.mode_layer_b),
            getContext().getString(R.string.mode_layer_both),
        };
        // Overrides DEFAULT_MODE with the stored profile before the buttons are built, so the
        // first refreshModeButtons call shows the saved choice.
        selectedMode = settings.profile;

        LinearLayout segRow = new LinearLayout(getContext());
        segRow.setOrientation(HORIZONTAL);
        segRow.setGravity(Gravity.CENTER);
        GradientDrawable segBg = new GradientDrawable();
        segBg.setCornerRadius(dp(6));
        segBg.setColor(0x1EFFFFFF);
        segRow.setBackground(segBg);
        segRow.setPadding(dp(2), dp(2), dp(2), dp(2));

        modeButtons = new TextView[3];
        for (int i = 0; i < 3; i++) {
            TextView btn = new TextView(getContext());
            btn.setText(modeLabels[i]);
            btn.setTextSize(12);
            btn.setGravity(Gravity.CENTER);
            btn.setPadding(dp(10), dp(8), dp(10), dp(8));
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f);
            // Only buttons after the first get a left margin, giving a two-dp gap between
            // neighbours and none at the outer edge.
            if (i > 0) lp.leftMargin = dp(2);
            btn.setLayoutParams(lp);
            // The last argument groups the click: 0 for mode buttons, 1 for option value views and
            // 2 for style buttons.
            btn.setOnClickListener(new SelectionClickListener(this, i, 0));
            modeButtons[i] = btn;
            segRow.addView(btn);
        }
        // Must run after the loop has filled modeButtons, or the highlight loop would see empty
        // slots.
        refreshModeButtons();

        segRow.setLayoutParams(new LinearLayout.LayoutParams(
            0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        modeRow.addView(segRow);
        addView(modeRow);

        // --- Percentage Control (hidden while the first mode is selected) ---
        percentSection = new LinearLayout(getContext());
        percentSection.setOrientation(VERTICAL);

        // -- Trigger key picker --
        LinearLayout percentTypeRow = new LinearLayout(getContext());
        percentTypeRow.setOrientation(HORIZONTAL);
        percentTypeRow.setGravity(Gravity.CENTER_VERTICAL);
        percentTypeRow.setPadding(0, dp(10), 0, dp(10));

        TextView percentTypeTitle = new TextView(getContext());
        percentTypeTitle.setText(getContext().getString(R.string.percent_trigger_label) + ":");
        percentTypeTitle.setTextColor(Color.WHITE);
        percentTypeTitle.setTextSize(14);
        percentTypeTitle.setMinWidth(dp(80));
        percentTypeRow.addView(percentTypeTitle);

        styleValue = new TextView(getContext());
        styleValue.setTextColor(0xFF00FFFF);
        styleValue.setTextSize(14);
        styleValue.setGravity(Gravity.CENTER);
        styleValue.setPadding(dp(12), dp(8), dp(12), dp(8));
        GradientDrawable valueBg = new GradientDrawable();
        valueBg.setCornerRadius(dp(4));
        valueBg.setColor(0x28FFFFFF);
        styleValue.setBackground(valueBg);
        // A non-positive extraKey shows the default label text rather than a key name.
        setLabelText(styleValue, settings.extraKey);
        // This picker is index 4 in setSelectedIndex and storeValue, the index that maps to
        // extraKey.
        styleValue.setOnClickListener(new ActionClickListener(this, 1));
        percentTypeRow.addView(styleValue);

        percentSection.addView(percentTypeRow);

        // -- Percentage Value Slider --
        LinearLayout percentRow = new LinearLayout(getContext());
        percentRow.setOrientation(HORIZONTAL);
        percentRow.setGravity(Gravity.CENTER_VERTICAL);
        percentRow.setPadding(0, dp(10), 0, dp(10));

        TextView percentTitle = new TextView(getContext());
        percentTitle.setText(getContext().getString(R.string.percent_value_label) + ":");
        percentTitle.setTextColor(Color.WHITE);
        percentTitle.setTextSize(14);
        percentTitle.setMinWidth(dp(80));
        percentRow.addView(percentTitle);

        percentSeekBar = new SeekBar(getContext());
        percentSeekBar.setMax(270); // 30% to 300%
        // A scale of 100 gives progress 70; the 30 offset matches the 30% lower end of the
        // 270-step track.
        percentSeekBar.setProgress(settings.scale - 30);
        percentSeekBar.setLayoutParams(
            new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        percentRow.addView(percentSeekBar);

        percentLabel = new TextView(getContext());
        percentLabel.setText(settings.scale + "%");
        percentLabel.setTextColor(0xFF00FFFF);
        percentLabel.setTextSize(14);
        percentLabel.setPadding(dp(10), 0, 0, 0);
        percentLabel.setMinWidth(dp(60));
        percentRow.addView(percentLabel);
        percentSeekBar.setOnSeekBarChangeListener(new PanelSeekListener(this, 1));

        percentSection.addView(percentRow);
        // The section is added first and then hidden with GONE when the mode is DEFAULT_MODE, so
        // it takes no space in the layout until another mode is chosen.
        addView(percentSection);
        // Set initial visibility
        { View _ps = percentSection; if (_ps != null) _ps.setVisibility((selectedMode != DEFAULT_MODE) ? View.VISIBLE : View.GONE); }
        addDivider();

        // --- Bundle Style (3 options) ---
        LinearLayout styleRow = new LinearLayout(getContext());
        styleRow.setOrientation(HORIZONTAL);
        styleRow.setGravity(Gravity.CENTER_VERTICAL);
        styleRow.setPadding(0, dp(10), 0, dp(10));

        TextView styleLabel = new TextView(getContext());
        styleLabel.setText(getContext().getString(R.string.bundle_style_label) + ":");
        styleLabel.setTextColor(Color.WHITE);
        styleLabel.setTextSize(14);
        styleLabel.setPadding(0, 0, dp(10), 0);
        styleRow.addView(styleLabel);

        String[] styleLabels = {
            getContext().getString(R.string.style_large),
            getContext().getString(R.string.style_medium),
            getContext().getString(R.string.style_small)
        };

        // Read before the style buttons are built so refreshStyleButtons and the options
        // visibility both use the saved style.
        selectedStyle = settings.keyMode;
        LinearLayout styleBtnRow = new LinearLayout(getContext());
        styleBtnRow.setOrientation(HORIZONTAL);
        styleBtnRow.setGravity(Gravity.CENTER);
        GradientDrawable btnBg = new GradientDrawable();
        btnBg.setCornerRadius(dp(6));
        btnBg.setColor(0x1EFFFFFF);
        styleBtnRow.setBackground(btnBg);
        styleBtnRow.setPadding(dp(2), dp(2), dp(2), dp(2));

        styleButtons = new TextView[3];
        for (int i = 0; i < 3; i++) {
            TextView btn = new TextView(getContext());
            btn.setText(styleLabels[i]);
            btn.setTextSize(12);
            btn.setGravity(Gravity.CENTER);
            btn.setPadding(dp(12), dp(8), dp(12), dp(8));
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f);
            if (i > 0) lp.leftMargin = dp(2);
            btn.setLayoutParams(lp);
            // Group 2 marks these as style buttons for the shared click listener.
            btn.setOnClickListener(new SelectionClickListener(this, i, 2));
            styleButtons[i] = btn;
            styleBtnRow.addView(btn);
        }
        refreshStyleButtons();

        styleBtnRow.setLayoutParams(new LinearLayout.LayoutParams(
            0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        styleRow.addView(styleBtnRow);
        addView(styleRow);

        addDivider();

        // --- Key Options (visible only when the third style is selected) ---
        optionsSection = new LinearLayout(getContext());
        optionsSection.setOrientation(VERTICAL);

        LinearLayout optionsRow = new LinearLayout(getContext());
        optionsRow.setOrientation(HORIZONTAL);
        optionsRow.setGravity(Gravity.CENTER_VERTICAL);
        optionsRow.setPadding(0, dp(10), 0, dp(10));

        // The four calls fix option indices 0 to 3, which storeValue maps to keyUp, keyDown,
        // keyLeft and keyRight in that order.
        addModeOption(optionsRow, getContext().getString(R.string.key_keycode_1), 0);
        addModeOption(optionsRow, getContext().getString(R.string.key_keycode_2), 1);
        addModeOption(optionsRow, getContext().getString(R.string.key_keycode_3), 2);
        addModeOption(optionsRow, getContext().getString(R.string.key_keycode_4), 3);

        optionsSection.addView(optionsRow);
        // Like the percent section, this is added and then hidden with GONE unless selectedStyle
        // is 2.
        addView(optionsSection);
        // Set initial visibility
        { View _os = optionsSection; if (_os != null) _os.setVisibility((selectedStyle == 2) ? View.VISIBLE : View.GONE); }
    }

    /**
     * Builds one labelled column with a clickable value view, records the view in the field for
     * optionIndex, and shows the current key for that slot. An index outside 0 to 3 still adds the
     * column, but no field keeps the view and setSelectedIndex cannot target it.
     */
    public final void addModeOption(LinearLayout parent, String label, int optionIndex) {
        LinearLayout item = new LinearLayout(getContext());
        item.setOrientation(VERTICAL);
        item.setGravity(Gravity.CENTER);
        item.setPadding(dp(4), 0, dp(4), 0);
        // Width 0 with weight 1 shares the row equally among the four columns; -2 is WRAP_CONTENT.
        item.setLayoutParams(new LinearLayout.LayoutParams(0, -2, 1));

        TextView label1 = new TextView(getContext());
        label1.setText(label); label1.setTextColor(Color.WHITE); label1.setTextSize(16);
        label1.setGravity(Gravity.CENTER); item.addView(label1);

        TextView val = new TextView(getContext());
        val.setTextColor(0xFF00FFFF); val.setTextSize(12);
        val.setGravity(Gravity.CENTER); val.setPadding(dp(8), dp(6), dp(8), dp(6));
        val.setMinWidth(dp(60));
        GradientDrawable bg = new GradientDrawable();
        bg.setCornerRadius(dp(4)); bg.setColor(0x28FFFFFF); val.setBackground(bg);

        KeyActionConfig s = settings;
        switch (optionIndex) {
            case 0: firstValueView = val; setLabelText(val, s.keyUp); break;
            case 1: secondValueView = val; setLabelText(val, s.keyDown); break;
            case 2: thirdValueView = val; setLabelText(val, s.keyLeft); break;
            case 3: fourthValueView = val; setLabelText(val, s.keyRight); break;
        }

        // Group 1 with optionIndex lets the listener tell which of the four key slots was tapped.
        val.setOnClickListener(new SelectionClickListener(this, optionIndex, 1));
        item.addView(val); parent.addView(item);
    }

    /**
     * Adds a full-width line one dp tall; -1 is MATCH_PARENT.
     */
    public final void addDivider() {
        View divider = new View(getContext());
        divider.setLayoutParams(new LinearLayout.LayoutParams(-1, dp(1)));
        divider.setBackgroundColor(0xFF444444);
        divider.setPadding(0, dp(5), 0, dp(5));
        addView(divider);
    }

    /**
     * Converts a density-independent size to whole pixels; on a display with density 2.0, dp(20)
     * returns 40.
     */
    public final int dp(int px) {
        return Math.round(TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP, px, getResources().getDisplayMetrics()));
    }

    /**
     * Does nothing when no callback was supplied.
     */
    public final void notifyChanged() {
        if (changeCallback != null) changeCallback.bind(settings);
    }

    /**
     * Any exception from removeView is ignored, and the field is cleared either way, so later
     * calls do nothing.
     */
    public final void removeOverlay() {
        if (overlayFrame != null) {
            try { ((WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE))
                .removeView(overlayFrame); } catch (Exception ignored) {}
            overlayFrame = null;
        }
    }

    /**
     * Indices 0 to 3 are the option pickers and 4 is the trigger-key picker; any other index
     * changes nothing.
     */
    public final void storeValue(int index, int keyCode) {
        switch (index) {
            case 0: settings.keyUp = keyCode; break;
            case 1: settings.keyDown = keyCode; break;
            case 2: settings.keyLeft = keyCode; break;
            case 3: settings.keyRight = keyCode; break;
            case 4: settings.extraKey = keyCode; break;
        }
    }

    /**
     * Selecting the index that is already selected only posts a TaskRunnable and returns, leaving
     * selectedIndex and the target view untouched.
     */
    public final void setSelectedIndex(int idx) {
        if (selectedIndex == idx) { post(new TaskRunnable(20, this)); return; }
        selectedIndex = idx;
        TextView target = null;
        switch (idx) {
            case 0: target = firstValueView; break;
            case 1: target = secondValueView; break;
            case 2: target = thirdValueView; break;
            case 3: target = fourthValueView; break;
            case 4: target = styleValue; break;
        }
        // The target is null for indices outside 0 to 4, including -1, and that null is passed on
        // to the posted task.
        final TextView finalTarget = target;
        // Posting queues the task on this view's message queue, so it runs after the current call
        // returns.
        post(new MainThreadTask(this, 24, finalTarget));
    }

    /**
     * Only positive codes are turned into key names; zero and negative values show the default
     * string resource.
     */
    public final void setLabelText(TextView label, int value) {
        if (value > 0) label.setText(LayoutBehavior.keyLabel(getContext(), value));
        else label.setText(getContext().getString(R.string.value_default));
    }

    /**
     * Returns at once for a null view, for example a value field that addModeOption never set.
     */
    public final void applyOptionStyle(TextView style, int value) {
        if (style == null) return;
        setLabelText(style, value);
        GradientDrawable bg = new GradientDrawable();
        bg.setCornerRadius(dp(4)); bg.setColor(0x28FFFFFF); style.setBackground(bg);
    }

    /**
     * Each call gives the selected button a new rounded drawable and clears the background of the
     * others, so exactly one button looks selected when selectedStyle is 0 to 2.
     */
    public final void refreshStyleButtons() {
        if (styleButtons == null) return;
        for (int i = 0; i < styleButtons.length; i++) {
            TextView btn = styleButtons[i];
            if (i == selectedStyle) {
                GradientDrawable selBg = new GradientDrawable();
                selBg.setCornerRadius(dp(4)); selBg.setColor(0xDC646464); btn.setBackground(selBg);
                btn.setTextColor(0xFFFFFFFF);
            } else {
                btn.setBackground(null); btn.setTextColor(0xB4FFFFFF);
            }
        }
    }

    /**
     * Same highlighting rule as refreshStyleButtons, applied to the mode buttons with
     * selectedMode.
     */
    public final void refreshModeButtons() {
        if (modeButtons == null) return;
        for (int i = 0; i < modeButtons.length; i++) {
            TextView btn = modeButtons[i];
            if (i == selectedMode) {
                GradientDrawable selBg = new GradientDrawable();
                selBg.setCornerRadius(dp(4)); selBg.setColor(0xDC646464); btn.setBackground(selBg);
                btn.setTextColor(0xFFFFFFFF);
            } else {
                btn.setBackground(null); btn.setTextColor(0xB4FFFFFF);
            }
        }
    }

    // ========== KeyEventFilter implementation ==========

    @Override
    public final boolean accept(Event de) {
        // Returning false while no picker is selected lets every event through to other handlers.
        if (selectedIndex < 0) return false;
        // Key press: store the pressed key for the selected picker
        if (de.type == 2 && ((PressEvent) de).active) {
            int keyCode = ((PressEvent) de).offset;
            // The index is copied now, so the posted task writes to the picker selected when the
            // event came in even if selectedIndex changes before it runs.
            final int ki = selectedIndex;
            final int kc = keyCode;
            post(new KeyCaptureTask(this, ki, kc, 0));
            return true;
        }
        // Scroll: direction is mapped to the codes 512 / 513
        if (de.type == 4) {
            int amt = ((ScrollEvent) de).value;
            if (amt != 0) {
                // Any positive amount maps to 512 and any negative amount to 513, whatever its
                // size; a zero amount is not consumed.
                int simKc = amt > 0 ? 512 : 513;
                final int ki = selectedIndex;
                post(new KeyCaptureTask(this, ki, simKc, 1));
                return true;
            }
        }
        // Event types other than 2 and 4 are never consumed.
        return false;
    }

    @Override
    public final void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Unregisters only while a picker is selected; removeOverlay then runs in either case.
        if (selectedIndex >= 0) EventDispatcher.getInstance().unregister(this);
        removeOverlay();
    }
}
