package app.settings2;

import android.content.Context;
import android.graphics.Color;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import app.action.ActionBinder;
import app.action.Countable;

/**
 * KeyCaptureView — the combo hold-time row under a node's key picker: how long the two keys of a
 * combo may be pressed apart (10–500 ms); shown only while the node has a second key.
 */
public final class KeyCaptureView extends LinearLayout {
    public final Countable target;
    public final ActionBinder binder;
    public final TextView delayText;

    public KeyCaptureView(Context context, Countable target, ActionBinder binder) {
        super(context);
        this.target = target;
        this.binder = binder;
        setOrientation(VERTICAL);
        delayText = new TextView(context);
        delayText.setText(target.getRepeatCount() + "ms");
        delayText.setTextColor(Color.CYAN);
        addView(delayText);
        SeekBar seekBar = new SeekBar(context);
        seekBar.setMax(490);
        seekBar.setProgress(target.getRepeatCount() - 10);
        seekBar.setOnSeekBarChangeListener(new DelayChangeListener(this, 2));
        addView(seekBar);
        clear();
    }

    /** Refreshes after a key capture: the row shows only for a two-key combo. */
    public final void clear() {
        setVisibility(target.getRemaining() > 0 ? VISIBLE : GONE);
    }
}
