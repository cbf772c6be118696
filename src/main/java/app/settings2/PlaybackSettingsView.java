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

import app.action.SwipeItem;
import app.core.LayoutBehavior;
import app.overlay.ActionClickListener;
import app.popup.SessionManager;
import app.settings.CheckedChangeListener;
import app.task.TaskHolder;
import app.ui.UiUtils;
import app.ui2.DispatchHolder;
import moe.heroman.eventtest.R;

/**
 * PlaybackSettingsView — the editor of a swipe node (SwipeItem): its key or key combo, the swipe
 * duration, the mode (swipe, drag, swipe from the mouse pointer) and, for the last, a horizontal
 * lock. Edits go straight into the settings and are passed on through changeCallback.
 */
public final class PlaybackSettingsView extends LinearLayout {
    public final SwipeItem settings;
    public final DispatchHolder changeCallback;
    public int quality;
    public View advancedRow;
    public boolean capturing;
    public final TextView keyText;
    public final Button captureButton;
    public final TextView[] qualityViews = new TextView[3];

    public PlaybackSettingsView(Context context, SwipeItem settings, DispatchHolder changeCallback) {
        super(context);
        this.settings = settings;
        this.changeCallback = changeCallback;
        setOrientation(VERTICAL);
        setPadding(dp(20), dp(20), dp(20), dp(20));

        LinearLayout keyRow = row();
        TextView keyLabel = label(context.getString(R.string.continuous_tap_key) + ":");
        UiUtils.setLayoutParams(0, LayoutParams.WRAP_CONTENT, 1, keyLabel);
        keyRow.addView(keyLabel);
        keyText = label("");
        keyText.setTextColor(Color.CYAN);
        keyText.setPadding(dp(10), 0, dp(10), 0);
        updateKeyText();
        keyRow.addView(keyText);
        captureButton = new Button(context);
        captureButton.setText(context.getString(R.string.key_record));
        captureButton.setOnClickListener(v -> toggleCapture());
        keyRow.addView(captureButton);
        addView(keyRow);

        // The slider covers 10..2000 ms; the listener is set after the initial progress.
        String durationName = context.getString(R.string.swipe_duration);
        TextView durationLabel = label(durationName + ": " + settings.duration + "ms");
        durationLabel.setPadding(0, dp(10), 0, dp(5));
        addView(durationLabel);
        SeekBar durationBar = new SeekBar(context);
        durationBar.setMax(1990);
        durationBar.setProgress(settings.duration - 10);
        durationBar.setOnSeekBarChangeListener(
                new ValueSeekListener2(durationLabel, durationName, new PlaybackDelayBinding(this)));
        addView(durationBar);

        LinearLayout modeRow = row();
        int[] modeNames = {R.string.swipe_mode_swipe, R.string.swipe_mode_drag, R.string.swipe_mode_pointer};
        for (int i = 0; i < modeNames.length; i++) {
            TextView chip = label(context.getString(modeNames[i]));
            chip.setTextSize(11);
            chip.setGravity(Gravity.CENTER);
            chip.setPadding(dp(8), dp(6), dp(8), dp(6));
            chip.setLayoutParams(new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
            chip.setOnClickListener(new ActionClickListener(this, i, 3));
            qualityViews[i] = chip;
            modeRow.addView(chip);
        }
        addView(modeRow);
        quality = settings.mode;
        updateQualityViews();

        LinearLayout lockRow = row();
        TextView lockLabel = label(context.getString(R.string.swipe_lock_horizontal));
        UiUtils.setLayoutParams(0, LayoutParams.WRAP_CONTENT, 1, lockLabel);
        lockRow.addView(lockLabel);
        Switch lockSwitch = new Switch(context);
        lockSwitch.setChecked(settings.lockDrag);
        lockSwitch.setOnCheckedChangeListener(new CheckedChangeListener(4, this));
        lockRow.addView(lockSwitch);
        lockRow.setVisibility(quality == 2 ? VISIBLE : GONE);
        advancedRow = lockRow;
        addView(lockRow);
    }

    private LinearLayout row() {
        LinearLayout row = new LinearLayout(getContext());
        row.setGravity(Gravity.CENTER_VERTICAL);
        row.setPadding(0, dp(10), 0, dp(10));
        return row;
    }

    private TextView label(String text) {
        TextView view = new TextView(getContext());
        view.setText(text);
        view.setTextColor(Color.WHITE);
        view.setTextSize(14);
        return view;
    }

    public final int dp(int dp) {
        return Math.round(TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics()));
    }

    public final void notifyChanged() {
        if (changeCallback != null) {
            changeCallback.bind(settings);
        }
    }

    /** Starts capturing the next key (or two-key combo), or cancels a running capture. */
    private void toggleCapture() {
        if (capturing) {
            SessionManager.clear();
            return;
        }
        capturing = true;
        keyText.setText(getContext().getString(R.string.key_waiting));
        captureButton.setText(getContext().getString(R.string.key_cancel));
        SessionManager.register(new TaskHolder(7, this));
    }

    public final void updateKeyText() {
        if (settings.layer <= 0) {
            keyText.setText(getContext().getString(R.string.not_set));
        } else if (settings.pointerId > 0) {
            keyText.setText(LayoutBehavior.keyLabel(getContext(), settings.layer) + " + "
                    + LayoutBehavior.keyLabel(getContext(), settings.pointerId));
        } else {
            keyText.setText(LayoutBehavior.keyLabel(getContext(), settings.layer));
        }
    }

    /** The selected mode chip gets a rounded background; the others are dimmed. */
    public final void updateQualityViews() {
        for (int i = 0; i < qualityViews.length; i++) {
            TextView chip = qualityViews[i];
            if (i == quality) {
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

    /** Ends a key capture; changed tells whether a key was stored. */
    public static void reset(PlaybackSettingsView view, boolean changed) {
        view.capturing = false;
        view.captureButton.setText(view.getContext().getString(R.string.key_record));
        view.updateKeyText();
        if (changed) {
            view.notifyChanged();
        }
    }

    @Override
    public final void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (capturing) {
            SessionManager.clear();
        }
    }
}
