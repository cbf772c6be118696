package app.action;

import app.recoil2.PubgToolbarItem;
import app.ui2.OnConfigChangedListener;
import app.ui2.RecognitionToolbar;

/** PositionCallback — the config listener of the PUBG recognition panel, bound to the toolbar that opened it. */
public final class PositionCallback implements OnConfigChangedListener {
    public final PubgToolbarItem item;
    public final RecognitionToolbar toolbar;

    public PositionCallback(PubgToolbarItem item, RecognitionToolbar toolbar) {
        this.item = item;
        this.toolbar = toolbar;
    }

    /** The active config went away: the editor, if still shown, drops its nodes and reloads. */
    public void cancelRecognition() {
        if (item.overlayView == toolbar && toolbar.recognitionView != null) {
            toolbar.recognitionView.reload();
        }
    }
}
