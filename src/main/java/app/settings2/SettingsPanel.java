package app.settings2;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import app.action.ContinuousTapItem;
import app.core.LayoutBehavior;
import app.popup.SessionManager;
import app.settings.CheckedChangeListener;
import app.task.TaskHolder;
import app.ui.UiUtils;
import app.ui2.DispatchHolder;
import moe.heroman.eventtest.R;

/**
 * SettingsPanel — the editor of a "normal_press" node (ContinuousTapItem): its key or key combo
 * (captured through TaskHolder 6), the combo hold time, the press delay, the two invert switches
 * with their preset rows (primaryOptions: offsetX, secondaryOptions: deadzone), the start choice
 * (primaryChoices: startX) and the fixed mode with its trigger mode (secondaryChoices).
 */
public final class SettingsPanel extends LinearLayout {
    public final ContinuousTapItem settings;
    public final DispatchHolder changeListener;
    public int primaryChoice;
    public int secondaryChoice;
    public List<TextView> primaryOptions;
    public List<TextView> secondaryOptions;
    public List<TextView> primaryChoices;
    public List<TextView> secondaryChoices;
    public final TextView keyText;
    public final Button keyButton;
    public final KeyCaptureView capturePanel;
    public final TextView delayLabel;
    /** The fixed-mode rows, shown while the fixed switch is on (CheckedChangeListener 3). */
    public android.view.View detailPanel;
    /** True while a key capture runs. */
    public boolean capturing;

    public SettingsPanel(Context context, ContinuousTapItem settings, DispatchHolder changeListener) {
        super(context);
        this.settings = settings;
        this.changeListener = changeListener;
        setOrientation(VERTICAL);
        setPadding(dp(20), dp(20), dp(20), dp(20));
        TextView title = new TextView(context);
        UiUtils.setTextStyle(title, R.string.action_tap, -3355444, 13.0f);
        title.setPadding(0, 0, 0, dp(15));
        addView(title);

        LinearLayout keyRow = new LinearLayout(context);
        keyRow.setGravity(Gravity.CENTER_VERTICAL);
        keyRow.setPadding(0, dp(10), 0, dp(10));
        TextView keyLabel = new TextView(context);
        keyLabel.setText(context.getString(R.string.continuous_tap_key) + ":");
        keyLabel.setTextColor(Color.WHITE);
        keyLabel.setTextSize(14.0f);
        UiUtils.setLayoutParams(0, -2, 1.0f, keyLabel);
        keyRow.addView(keyLabel);
        keyText = new TextView(context);
        keyText.setTextColor(Color.CYAN);
        keyText.setTextSize(14.0f);
        keyText.setPadding(dp(10), 0, dp(10), 0);
        updateKeyText();
        keyRow.addView(keyText);
        keyButton = new Button(context);
        keyButton.setText(context.getString(R.string.key_record));
        keyButton.setOnClickListener(v -> toggleCapture());
        keyRow.addView(keyButton);
        addView(keyRow);
        capturePanel = new KeyCaptureView(context, settings, changeListener);
        addView(capturePanel);

        // The press delay runs from 20 to 500 ms.
        delayLabel = new TextView(context);
        delayLabel.setText(settings.sensitivity + "ms");
        delayLabel.setTextColor(Color.CYAN);
        addView(delayLabel);
        SeekBar delaySeek = new SeekBar(context);
        delaySeek.setMax(480);
        delaySeek.setProgress(settings.sensitivity - 20);
        delaySeek.setOnSeekBarChangeListener(new DelayChangeListener(this, 1));
        addView(delaySeek);

        // The invert switches (labelled as on the link-move editor) each show their preset row only
        // while on. The first commit names no presets: 0, 50 and 100, the plainest round values
        // (50 is the press delay's default).
        primaryOptions = new ArrayList<>();
        addPresetSwitch("反转 X", settings.invertX, true, primaryOptions, settings.offsetX);
        secondaryOptions = new ArrayList<>();
        addPresetSwitch("反转 Y", settings.invertY, false, secondaryOptions, settings.deadzone);
        // The start choice: as many choices (0, 1, 2) as the trigger-mode row, as the first
        // commit names none.
        LinearLayout startRow = labelledRow("起点:");
        primaryChoices = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            primaryChoices.add(chip(startRow, String.valueOf(i), i, new ValueClickListener(this, true, i, 1)));
        }
        primaryChoice = settings.startX;
        highlightChosen(primaryChoices, primaryChoice);
        addView(startRow);

        // Fixed mode: its trigger mode shows only while on; mode 2 places the second point.
        addView(switchRow(context.getString(R.string.anchor_point), settings.fixed, new CheckedChangeListener(3, this)));
        LinearLayout modeRow = labelledRow(context.getString(R.string.fps_mode) + ":");
        int[] modeNames = {R.string.fps_mode_hold, R.string.fps_mode_toggle, R.string.fps_mode_offset};
        secondaryChoices = new ArrayList<>();
        for (int i = 0; i < modeNames.length; i++) {
            secondaryChoices.add(chip(modeRow, context.getString(modeNames[i]), i, new ValueClickListener(this, false, i, 1)));
        }
        secondaryChoice = settings.triggerMode;
        highlightChosen(secondaryChoices, secondaryChoice);
        detailPanel = modeRow;
        detailPanel.setVisibility(settings.fixed ? VISIBLE : GONE);
        addView(detailPanel);
    }

    /** Ends a key capture: refreshes the key label and, if a key was saved, reports the change. */
    public static void resetState(SettingsPanel panel, boolean saved) {
        panel.capturing = false;
        panel.keyButton.setText(panel.getContext().getString(R.string.key_record));
        panel.updateKeyText();
        panel.capturePanel.clear();
        if (saved && panel.changeListener != null) {
            panel.changeListener.bind(panel.settings);
        }
    }

    /** Marks the preset whose tag equals value. */
    public final void highlightSelected(List<TextView> options, int value) {
        for (TextView option : options) {
            boolean selected = Integer.valueOf(value).equals(option.getTag());
            option.setTextColor(selected ? Color.CYAN : Color.WHITE);
        }
    }

    /** Gives the choice whose tag equals value a rounded background and dims the others. */
    public final void highlightChosen(List<TextView> choices, int value) {
        for (TextView choice : choices) {
            if (Integer.valueOf(value).equals(choice.getTag())) {
                GradientDrawable bg = new GradientDrawable();
                bg.setCornerRadius(dp(4));
                bg.setColor(Color.argb(220, 100, 100, 100));
                choice.setBackground(bg);
                choice.setTextColor(Color.WHITE);
            } else {
                choice.setBackground(null);
                choice.setTextColor(Color.argb(180, 255, 255, 255));
            }
        }
    }

    private void toggleCapture() {
        if (capturing) {
            SessionManager.clear();
            return;
        }
        capturing = true;
        keyText.setText(getContext().getString(R.string.key_waiting));
        keyButton.setText(getContext().getString(R.string.key_cancel));
        SessionManager.register(new TaskHolder(6, this));
    }

    private void updateKeyText() {
        if (settings.layer <= 0) {
            keyText.setText(getContext().getString(R.string.not_set));
        } else if (settings.pointerId > 0) {
            keyText.setText(LayoutBehavior.keyLabel(getContext(), settings.layer) + " + "
                    + LayoutBehavior.keyLabel(getContext(), settings.pointerId));
        } else {
            keyText.setText(LayoutBehavior.keyLabel(getContext(), settings.layer));
        }
    }

    /** A row of a label and a switch, like the fixed-mode row. */
    private LinearLayout switchRow(String label, boolean checked, CompoundButton.OnCheckedChangeListener onChange) {
        LinearLayout row = new LinearLayout(getContext());
        row.setGravity(Gravity.CENTER_VERTICAL);
        row.setPadding(0, dp(10), 0, dp(10));
        TextView text = new TextView(getContext());
        text.setText(label);
        text.setTextColor(Color.WHITE);
        text.setTextSize(14.0f);
        UiUtils.setLayoutParams(0, -2, 1.0f, text);
        row.addView(text);
        Switch toggle = new Switch(getContext());
        toggle.setChecked(checked);
        toggle.setOnCheckedChangeListener(onChange);
        row.addView(toggle);
        return row;
    }

    /** A switch whose container holds a row of presets (ValueClickListener kind 0). */
    private void addPresetSwitch(String label, boolean checked, boolean isFirst, List<TextView> options, int value) {
        LinearLayout presets = new LinearLayout(getContext());
        for (int preset : new int[]{0, 50, 100}) {
            options.add(chip(presets, String.valueOf(preset), preset, new ValueClickListener(this, isFirst, preset, 0)));
        }
        highlightSelected(options, value);
        presets.setVisibility(checked ? VISIBLE : GONE);
        addView(switchRow(label, checked, new VisibilityCheckListener(this, presets, isFirst)));
        addView(presets);
    }

    /** A row of choices after a label, like the trigger-mode row. */
    private LinearLayout labelledRow(String label) {
        LinearLayout row = new LinearLayout(getContext());
        row.setGravity(Gravity.CENTER_VERTICAL);
        TextView text = new TextView(getContext());
        text.setText(label);
        text.setTextColor(Color.WHITE);
        text.setPadding(0, 0, dp(10), 0);
        row.addView(text);
        return row;
    }

    /** Adds a choice tagged with its value to row. */
    private TextView chip(LinearLayout row, String text, int tag, OnClickListener onClick) {
        TextView chip = new TextView(getContext());
        chip.setText(text);
        chip.setTag(tag);
        chip.setGravity(Gravity.CENTER);
        chip.setPadding(dp(8), dp(6), dp(8), dp(6));
        chip.setOnClickListener(onClick);
        chip.setLayoutParams(new LayoutParams(0, -2, 1.0f));
        row.addView(chip);
        return chip;
    }

    private int dp(int dp) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics()));
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (capturing) {
            SessionManager.clear();
        }
    }
}
