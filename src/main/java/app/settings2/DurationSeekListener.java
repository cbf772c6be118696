package app.settings2;

import android.widget.SeekBar;

import app.action.ActionBuilder;
import app.overlay.DragHost;

/**
 * DurationSeekListener — a macro step's time slider: kind 0 the tap or swipe duration, 1 the wait
 * (both 10–2000 ms), 2 the recoil step's delay (0–500 ms); a change by the user updates the steps.
 */
public final class DurationSeekListener implements SeekBar.OnSeekBarChangeListener {
    public final int position;
    public final int kind;
    public final ActionBuilder step;
    public final ActionViewHolder holder;
    public final ActionAdapter adapter;

    public DurationSeekListener(int position, int kind, ActionBuilder step, ActionViewHolder holder, ActionAdapter adapter) {
        this.position = position;
        this.kind = kind;
        this.step = step;
        this.holder = holder;
        this.adapter = adapter;
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        switch (kind) {
            case 0:
                step.putParam(progress + 10, "duration");
                holder.durationValueText.setText((progress + 10) + "ms");
                break;
            case 1:
                step.putParam(progress + 10, "duration");
                holder.waitValueText.setText((progress + 10) + "ms");
                break;
            default:
                step.putParam(progress, "delay");
                holder.delayValueText.setText(progress + "ms");
                break;
        }
        if (fromUser && adapter.dispatchHolder != null) {
            ((DragHost) adapter.dispatchHolder.target).onItemsChanged();
        }
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {
    }
}
