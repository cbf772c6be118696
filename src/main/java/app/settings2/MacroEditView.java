package app.settings2;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import app.action.ActionSequence;
import app.core.LayoutBehavior;
import app.ui2.DispatchHolder;
import moe.heroman.eventtest.R;

/**
 * MacroEditView — the editor of a "macro" node: its name, play count (1–30), looping with the
 * delay between rounds, random order, the trigger and stop keys (captured through
 * SessionManager) and a button that opens the step editor (DragHost).
 */
public final class MacroEditView extends LinearLayout {
    public static final int defaultMode = 0;
    public final ActionSequence settings;
    public final DispatchHolder holder;
    public final TextView macroNameText;
    public final TextView loopCountText;
    public final TextView longPressValueText;
    public final SeekBar longPressSeekBar;
    public final LinearLayout loopRow;
    public final TextView triggerKeyText;
    public final Button triggerKeyButton;
    public final TextView stopKeyText;
    public final Button stopKeyButton;
    public View overlayView;
    public boolean triggerRecording;
    public boolean stopRecording;

    public MacroEditView(Context context, ActionSequence settings, DispatchHolder holder) {
        super(context);
        this.settings = settings;
        this.holder = holder;
        setOrientation(VERTICAL);
        setPadding(dp(20), dp(20), dp(20), dp(20));

        LinearLayout nameRow = row(context.getString(R.string.macro_name_title));
        macroNameText = value(nameRow);
        if (settings.label != null && !settings.label.isEmpty()) {
            macroNameText.setText(settings.label);
        } else {
            macroNameText.setText(R.string.not_set);
        }
        macroNameText.setOnClickListener(new ActionClickHandler(this, 2));

        LinearLayout countRow = row("次数");
        Button less = new Button(context);
        less.setText("-");
        less.setOnClickListener(new ActionClickHandler(this, 6));
        countRow.addView(less);
        loopCountText = value(countRow);
        loopCountText.setText(String.valueOf(settings.playMode));
        Button more = new Button(context);
        more.setText("+");
        more.setOnClickListener(new ActionClickHandler(this, 1));
        countRow.addView(more);

        loopRow = new LinearLayout(context);
        loopRow.setOrientation(VERTICAL);
        Switch loopSwitch = new Switch(context);
        loopSwitch.setText("循环");
        loopSwitch.setTextColor(Color.WHITE);
        loopSwitch.setChecked(settings.loopEnabled);
        loopRow.addView(loopSwitch);
        longPressValueText = new TextView(context);
        longPressValueText.setTextColor(Color.CYAN);
        longPressValueText.setText(settings.delayMs + "ms");
        loopRow.addView(longPressValueText);
        longPressSeekBar = new SeekBar(context);
        longPressSeekBar.setMax(1950);
        longPressSeekBar.setProgress(settings.delayMs - 50);
        longPressSeekBar.setOnSeekBarChangeListener(new DelayChangeListener(this, 0));
        loopRow.addView(longPressSeekBar);
        int loopVisibility = settings.loopEnabled ? VISIBLE : GONE;
        longPressValueText.setVisibility(loopVisibility);
        longPressSeekBar.setVisibility(loopVisibility);
        loopSwitch.setOnCheckedChangeListener(new CheckedToggleListener(this, 0));
        loopRow.setVisibility(settings.randomizeDelay ? GONE : VISIBLE);
        addView(loopRow);

        Switch randomSwitch = new Switch(context);
        randomSwitch.setText("随机");
        randomSwitch.setTextColor(Color.WHITE);
        randomSwitch.setChecked(settings.randomizeDelay);
        randomSwitch.setOnCheckedChangeListener(new CheckedToggleListener(this, 1));
        addView(randomSwitch);

        LinearLayout triggerRow = row(context.getString(R.string.percent_trigger_label));
        triggerKeyText = value(triggerRow);
        triggerKeyButton = button(triggerRow, new ActionClickHandler(this, 5));
        LinearLayout stopRow = row("停止键");
        stopKeyText = value(stopRow);
        stopKeyButton = button(stopRow, new ActionClickHandler(this, 3));
        updateKeyTexts();

        Button editSteps = new Button(context);
        editSteps.setText("编辑动作");
        editSteps.setOnClickListener(new ActionClickHandler(this, 4));
        addView(editSteps);
    }

    /** Ends the trigger key capture; saved: the captured key is reported. */
    public static void resetTriggerState(MacroEditView view, boolean saved) {
        view.triggerRecording = false;
        view.triggerKeyButton.setText(R.string.key_record);
        view.updateKeyTexts();
        if (saved) {
            view.notifyChanged();
        }
    }

    public static void resetStopState(MacroEditView view, boolean saved) {
        view.stopRecording = false;
        view.stopKeyButton.setText(R.string.key_record);
        view.updateKeyTexts();
        if (saved) {
            view.notifyChanged();
        }
    }

    public final void notifyChanged() {
        if (holder != null) {
            holder.bind(settings);
        }
    }

    /** Removes the name editor window, if one is open. */
    public final void removeOverlay() {
        if (overlayView != null) {
            ((WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE)).removeView(overlayView);
            overlayView = null;
        }
    }

    public final int dp(int dp) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics()));
    }

    private void updateKeyTexts() {
        String trigger = settings.repeatCount > 0 ? LayoutBehavior.keyLabel(getContext(), settings.repeatCount) : null;
        if (trigger != null && settings.selectedIndex > 0) {
            trigger += " + " + LayoutBehavior.keyLabel(getContext(), settings.selectedIndex);
        }
        if (trigger != null) {
            triggerKeyText.setText(trigger);
        } else {
            triggerKeyText.setText(R.string.not_set);
        }
        if (settings.repeatInterval > 0) {
            stopKeyText.setText(LayoutBehavior.keyLabel(getContext(), settings.repeatInterval));
        } else {
            stopKeyText.setText(R.string.not_set);
        }
    }

    private LinearLayout row(String title) {
        LinearLayout row = new LinearLayout(getContext());
        row.setGravity(Gravity.CENTER_VERTICAL);
        row.setPadding(0, dp(6), 0, dp(6));
        TextView label = new TextView(getContext());
        label.setText(title);
        label.setTextColor(Color.WHITE);
        row.addView(label, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1.0f));
        addView(row);
        return row;
    }

    private TextView value(LinearLayout row) {
        TextView value = new TextView(getContext());
        value.setTextColor(Color.CYAN);
        value.setPadding(dp(10), 0, dp(10), 0);
        row.addView(value);
        return value;
    }

    private Button button(LinearLayout row, View.OnClickListener listener) {
        Button button = new Button(getContext());
        button.setText(R.string.key_record);
        button.setOnClickListener(listener);
        row.addView(button);
        return button;
    }
}
