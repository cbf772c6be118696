package app.settings2;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.Button;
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

/**
 * SettingsPanel — the editor of a "normal_press" node (ContinuousTapItem): its key or key combo
 * (captured through TaskHolder 6), the combo hold time, the press delay and the fixed mode with its
 * trigger mode (secondaryChoices). The preset lists and the start choices have no rows and stay null.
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
        UiUtils.setTextStyle(title, 2131821176, -3355444, 13.0f);
        title.setPadding(0, 0, 0, dp(15));
        addView(title);

        LinearLayout keyRow = new LinearLayout(context);
        keyRow.setGravity(16);
        keyRow.setPadding(0, dp(10), 0, dp(10));
        TextView keyLabel = new TextView(context);
        keyLabel.setText(context.getString(2131821078) + ":");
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
        keyButton.setText(context.getString(2131821217));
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

        // Fixed mode: its trigger mode shows only while on; mode 2 places the second point.
        LinearLayout fixedRow = new LinearLayout(context);
        fixedRow.setGravity(16);
        fixedRow.setPadding(0, dp(10), 0, dp(10));
        TextView fixedLabel = new TextView(context);
        fixedLabel.setText(context.getString(2131821181));
        fixedLabel.setTextColor(Color.WHITE);
        fixedLabel.setTextSize(14.0f);
        UiUtils.setLayoutParams(0, -2, 1.0f, fixedLabel);
        fixedRow.addView(fixedLabel);
        Switch fixedSwitch = new Switch(context);
        fixedSwitch.setChecked(settings.fixed);
        fixedSwitch.setOnCheckedChangeListener(new CheckedChangeListener(3, this));
        fixedRow.addView(fixedSwitch);
        addView(fixedRow);
        LinearLayout modeRow = new LinearLayout(context);
        modeRow.setGravity(16);
        TextView modeLabel = new TextView(context);
        modeLabel.setText(context.getString(2131821182) + ":");
        modeLabel.setTextColor(Color.WHITE);
        modeLabel.setPadding(0, 0, dp(10), 0);
        modeRow.addView(modeLabel);
        int[] modeNames = {2131821190, 2131821192, 2131821191};
        secondaryChoices = new ArrayList<>();
        for (int i = 0; i < modeNames.length; i++) {
            TextView chip = new TextView(context);
            chip.setText(context.getString(modeNames[i]));
            chip.setTag(i);
            chip.setGravity(Gravity.CENTER);
            chip.setPadding(dp(8), dp(6), dp(8), dp(6));
            chip.setOnClickListener(new ValueClickListener(this, false, i, 1));
            chip.setLayoutParams(new LayoutParams(0, -2, 1.0f));
            secondaryChoices.add(chip);
            modeRow.addView(chip);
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
        panel.keyButton.setText(panel.getContext().getString(2131821217));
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
        keyText.setText(getContext().getString(2131821193));
        keyButton.setText(getContext().getString(2131821085));
        SessionManager.register(new TaskHolder(6, this));
    }

    private void updateKeyText() {
        if (settings.layer <= 0) {
            keyText.setText(getContext().getString(2131821180));
        } else if (settings.pointerId > 0) {
            keyText.setText(LayoutBehavior.keyLabel(getContext(), settings.layer) + " + "
                    + LayoutBehavior.keyLabel(getContext(), settings.pointerId));
        } else {
            keyText.setText(LayoutBehavior.keyLabel(getContext(), settings.layer));
        }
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
