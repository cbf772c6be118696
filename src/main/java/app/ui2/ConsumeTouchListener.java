/*
 * Swallows touch events: every branch returns true, so the view carrying this listener consumes
 * its touches, and its own touch handling does not get them. Each kind first reads a default-state
 * constant from one panel class.
 */
package app.ui2;

import android.view.MotionEvent;
import android.view.View;

import app.overlay.DragHost;
import app.overlay.MappingPanel;
import app.overlay.OverlayEditorView;
import app.overlay3.BundlePickerView;
import app.overlay3.FloatingPanelView;

/**
 * Touch listener that reads a panel's static field selected by {@link #kind} and always
 * consumes the touch.
 */
public final class ConsumeTouchListener implements View.OnTouchListener {
    /**
     * Chooses which panel's constant is read; any value outside 0 to 6 reads the bundle picker's.
     */
    public final int kind;

    public ConsumeTouchListener(int kind) { this.kind = kind; }

    @Override
    public final boolean onTouch(View v, MotionEvent e) {
        // The result never depends on kind, since each case returns true.
        switch (kind) {
            case 0: {
                int mode = ConfigPanelView.DEFAULT_MODE;
                return true;
            }
            case 1: {
                int state = ConfigDialog.STATE_NONE;
                return true;
            }
            case 2: {
                int none = app.overlay.FloatingPanel.NONE;
                return true;
            }
            case 3: {
                int flag = MappingPanel.DEFAULT_VALUE;
                return true;
            }
            case 4: {
                int flag = DragHost.DEFAULT_FLAG;
                return true;
            }
            case 5: {
                int state = OverlayEditorView.DEFAULT_STATE;
                return true;
            }
            case 6: {
                int flags = FloatingPanelView.DEFAULT_STATE;
                return true;
            }
            default: {
                int flag = BundlePickerView.DEFAULT_FLAG;
                return true;
            }
        }
    }
}
