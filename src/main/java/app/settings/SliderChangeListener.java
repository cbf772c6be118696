/*
 * Keeps a slider row's value text in step with its SeekBar and reports each new value to the
 * callback. Progress p maps to min + p * step, capped at max, and is formatted in the same way
 * createSliderRow formats the starting text.
 */
package app.settings;

public final class SliderChangeListener implements android.widget.SeekBar.OnSeekBarChangeListener {
    public final float min;
    public final float step;
    public final float max;
    public final boolean percent;
    public final android.widget.TextView valueText;
    public final app.settings.ValueListener callback;
    public SliderChangeListener(float min, float step, float max, boolean percent, android.widget.TextView valueText,
                                app.settings.ValueListener callback) {
        this.min = min;
        this.step = step;
        this.max = max;
        this.percent = percent;
        this.valueText = valueText;
        this.callback = callback;
    }

    public final void onProgressChanged(android.widget.SeekBar sb, int p, boolean fromUser) {
        // Runs for user drags and programmatic changes alike, because fromUser is ignored. For
        // example, min 0.5, step 0.25 and p 4 give 1.5.
        float val = min + p * step;
        if(val > max)
            val = max;
        if(percent) {
            int pct = Math.round(val * 100f);
            this.valueText.setText(pct + "%");
        } else {
            this.valueText.setText(String.format("%.1f", val));
        }
        this.callback.onValueChanged(val);
    }

    public final void onStartTrackingTouch(android.widget.SeekBar sb) {}
    public final void onStopTrackingTouch(android.widget.SeekBar sb) {}
}
