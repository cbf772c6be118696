package app.settings2;

import android.widget.SeekBar;
import android.widget.TextView;

import app.action.DelayConfig;
import app.ui2.DispatchHolder;

public final class SeekLabelListener implements SeekBar.OnSeekBarChangeListener {
    public final int offset;
    public final TextView label;
    public final String title;
    public final SeekTarget target;

    public SeekLabelListener(int i, TextView textView, String str, SeekTarget seekTarget) {
        this.offset = i;
        this.label = textView;
        this.title = str;
        this.target = seekTarget;
    }

    @Override // android.widget.SeekBar.OnSeekBarChangeListener
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        int value = this.offset + progress;
        TextView textView = this.label;
        textView.setText(this.title + ": " + value + "ms");
        switch (target.value) {
            case 0:
                DelayConfig delayConfig = (DelayConfig) this.target.panel.settings;
                delayConfig.firstCount = Math.max(1, Math.min(300, value));
                DispatchHolder changeCallback = this.target.panel.changeCallback;
                if (changeCallback != null) {
                    changeCallback.bind(delayConfig);
                    return;
                }
                return;
            default:
                DelayConfig delayConfig2 = (DelayConfig) this.target.panel.settings;
                delayConfig2.secondCount = Math.max(1, Math.min(300, value));
                DispatchHolder changeCallback2 = this.target.panel.changeCallback;
                if (changeCallback2 != null) {
                    changeCallback2.bind(delayConfig2);
                    return;
                }
                return;
        }
    }

    @Override // android.widget.SeekBar.OnSeekBarChangeListener
    public final void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override // android.widget.SeekBar.OnSeekBarChangeListener
    public final void onStopTrackingTouch(SeekBar seekBar) {
    }
}
