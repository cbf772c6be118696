package app.settings2;

import android.widget.SeekBar;
import android.widget.TextView;
import app.action.ChildEntry;
import app.ui2.DispatchHolder;

/**
 * Seek bar listener shared by the playback delay slider (kind 0)
 * and the ActionEditorView slider (kind 1).
 */
public final class ValueSeekListener2 implements SeekBar.OnSeekBarChangeListener {
    /**
     * Kind 0 pairs a PlaybackDelayBinding target with a String suffix. Kind 1 pairs an ActionEditorView
     * with a ChildEntry. The casts below rely on this pairing, which each constructor fixes.
     */
    public final int kind;
    public final Object target;
    public final TextView label;
    public final Object extra;

    public ValueSeekListener2(ActionEditorView intervalRef, TextView percentRef, ChildEntry seek) {
        this.kind = 1; this.target = intervalRef; this.label = percentRef; this.extra = seek;
    }

    public ValueSeekListener2(TextView label, String suffix, PlaybackDelayBinding binding) {
        this.kind = 0; this.target = binding; this.label = label; this.extra = suffix;
    }

    private void onTouchStart(SeekBar seek) {
    }

    private void onTouchMove(SeekBar seek) {
    }

    private void onTouchEnd(SeekBar seek) {
    }

    @Override
    public void onProgressChanged(SeekBar seek, int progress, boolean user) {
        switch (kind) {
            case 0: {
                // Progress is offset by 10, so progress 0 stores 10 ms. Stored values are clamped
                // to 10 to 2000 ms, while the label shows the unclamped sum.
                int delay = progress + 10;
                String sfx = (String) extra;
                label.setText(sfx + ": " + delay + "ms");
                // Unlike kind 1, this path stores and notifies on programmatic changes too.
                PlaybackSettingsView ctx = ((PlaybackDelayBinding) target).owner;
                ctx.settings.duration = Math.max(10, Math.min(2000, delay));
                ctx.notifyChanged();
                break;
            }
            default: {
                ActionEditorView intervalRef = (ActionEditorView) target;
                label.setText(progress + "ms");
                // Programmatic progress changes only refresh the label. Only user drags write the
                // value and notify.
                if (user) {
                    ((ChildEntry) extra).group = progress;
                    DispatchHolder cb = intervalRef.session;
                    if (cb != null) cb.bind(intervalRef.model);
                }
                break;
            }
        }
    }

    @Override public void onStartTrackingTouch(SeekBar seek) {
    }

    @Override public void onStopTrackingTouch(SeekBar seek) {
        // Only the ActionEditorView slider reacts to the end of a drag.
        if (kind != 0) ((ActionEditorView) target).onSeekStopped();
    }
}
