package app.settings2;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import app.action.BaseAction;
import app.action.DelayConfig;
import app.action.SpacerWidget;
import app.core.LayoutBehavior;
import app.popup.SessionManager;
import app.ui.UiUtils;
import app.ui2.DispatchHolder;
import moe.heroman.eventtest.R;

public final class OptionPanel extends LinearLayout {
    public boolean unsaved;
    public final int mode;
    public BaseAction settings;
    public DispatchHolder changeCallback;
    public TextView valueView;
    public Button actionButton;
    public KeyCaptureView previewPanel;

    public OptionPanel(Context context) {
        super(context);
        mode = 0;
    }

    public OptionPanel(Context context, SpacerWidget spacerWidget, DispatchHolder holder) {
        super(context);
        mode = 1;
        settings = spacerWidget;
        changeCallback = holder;
        setOrientation(LinearLayout.VERTICAL);
        setPadding(toPx(20), toPx(20), toPx(20), toPx(20));
        TextView title = new TextView(getContext());
        UiUtils.setTextStyle(title, R.string.continuous_tap_hint, -3355444, 13.0f);
        title.setPadding(0, 0, 0, toPx(15));
        addView(title);
        LinearLayout actionsRow = new LinearLayout(getContext());
        actionsRow.setOrientation(LinearLayout.HORIZONTAL);
        actionsRow.setGravity(Gravity.CENTER_VERTICAL);
        actionsRow.setPadding(0, toPx(10), 0, toPx(10));
        TextView actionLabel = new TextView(getContext());
        actionLabel.setText(getContext().getString(R.string.continuous_tap_key) + ":");
        actionLabel.setTextColor(-1);
        actionLabel.setTextSize(14.0f);
        UiUtils.setLayoutParams(0, -2, 1.0f, actionLabel);
        actionsRow.addView(actionLabel);
        valueView = new TextView(getContext());
        valueView.setTextColor(-16711681);
        valueView.setTextSize(14.0f);
        valueView.setPadding(toPx(10), 0, toPx(10), 0);
        updateValueText();
        actionsRow.addView(valueView);
        actionButton = new Button(getContext());
        actionButton.setText(getContext().getString(R.string.key_record));
        actionButton.setOnClickListener(new ViewClickListener(16, this));
        actionsRow.addView(actionButton);
        addView(actionsRow);
        previewPanel = new KeyCaptureView(getContext(), spacerWidget, holder);
        addView(previewPanel);
    }

    public static void finishDelayCapture(OptionPanel panel, boolean notify) {
        panel.unsaved = false;
        Button button = panel.actionButton;
        button.setText(panel.getContext().getString(R.string.key_record));
        panel.updateValueText();
        KeyCaptureView keyCaptureView = panel.previewPanel;
        if (keyCaptureView != null) {
            keyCaptureView.clear();
        }
        if (notify) {
            DispatchHolder callback = panel.changeCallback;
            if (callback != null) {
                callback.bind((DelayConfig) panel.settings);
            }
        }
    }

    public static void finishSpacerCapture(OptionPanel panel, boolean notify) {
        panel.unsaved = false;
        Button button = panel.actionButton;
        button.setText(panel.getContext().getString(R.string.key_record));
        panel.updateValueText();
        KeyCaptureView keyCaptureView = panel.previewPanel;
        if (keyCaptureView != null) {
            keyCaptureView.clear();
        }
        if (notify) {
            DispatchHolder callback = panel.changeCallback;
            if (callback != null) {
                callback.bind((SpacerWidget) panel.settings);
            }
        }
    }

    public void addDivider() {
        View divider = new View(getContext());
        android.widget.LinearLayout.LayoutParams params = new android.widget.LinearLayout.LayoutParams(-1, toPx(1));
        divider.setLayoutParams(params);
        divider.setBackgroundColor(-12303292);
        divider.setPadding(0, toPx(5), 0, toPx(5));
        addView(divider);
    }

    public void addSeekRow(String title, int min, int value, SeekTarget seekTarget) {
        TextView label = new TextView(getContext());
        label.setText(title + ": " + value + "ms");

        label.setTextColor(-1);
        label.setTextSize(14.0f);

        label.setPadding(0, toPx(10), 0, toPx(5));
        addView(label);
        SeekBar seekBar = new SeekBar(getContext());
        seekBar.setMax(300 - min);
        seekBar.setProgress(value - min);
        seekBar.setOnSeekBarChangeListener(new SeekLabelListener(min, label, title, seekTarget));
        addView(seekBar);
    }

    public final int toPx(int dp) {
        switch (mode) {
            case 0:
                return Math.round(TypedValue.applyDimension(1, (float) dp, getResources().getDisplayMetrics()));
            default:
                return Math.round(TypedValue.applyDimension(1, (float) dp, getResources().getDisplayMetrics()));
        }
    }

    public final void updateValueText() {
        switch (mode) {
            case 0: {
                DelayConfig config = (DelayConfig) settings;
                int primary = config.alt ? config.altCount : config.count;
                int secondary = config.alt ? config.altRemaining : config.remaining;
                if (primary <= 0) {
                    valueView.setText(getContext().getString(R.string.not_set));
                } else {
                    String keyLabel = LayoutBehavior.keyLabel(getContext(), primary);
                    if (secondary > 0) {
                        valueView.setText(keyLabel + " + " + LayoutBehavior.keyLabel(getContext(), secondary));
                    } else {
                        valueView.setText(keyLabel);
                    }
                }
                return;
            }
            default: {
                SpacerWidget spacerWidget = (SpacerWidget) settings;
                if (spacerWidget.layer <= 0) {
                    valueView.setText(getContext().getString(R.string.not_set));
                } else {
                    String first = LayoutBehavior.keyLabel(
                            getContext(), spacerWidget.layer);
                    if (spacerWidget.sortOrder > 0) {
                        valueView.setText(first + " + "
                                + LayoutBehavior.keyLabel(
                                getContext(), spacerWidget.sortOrder));
                    } else {
                        valueView.setText(first);
                    }
                }
                return;
            }
        }
    }

    @Override // android.view.View
    public final void onDetachedFromWindow() {
        switch (mode) {
            case 0:
                super.onDetachedFromWindow();
                if (unsaved) {
                    SessionManager.clear();
                }
                return;
            default:
                super.onDetachedFromWindow();
                if (unsaved) {
                    SessionManager.clear();
                }
                return;
        }
    }
}
