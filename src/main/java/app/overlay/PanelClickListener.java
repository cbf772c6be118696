package app.overlay;

import android.view.View;

/** PanelClickListener — the toolbar buttons of the macro position editor: 0 cancel, 1 lock, 2 save. */
public final class PanelClickListener implements View.OnClickListener {
    public final OverlayEditorView view;
    public final int kind;

    public PanelClickListener(OverlayEditorView view, int kind) {
        this.view = view;
        this.kind = kind;
    }

    @Override
    public void onClick(View v) {
        switch (kind) {
            case 0:
                view.dismiss(false);
                return;
            case 1:
                OverlayEditorView.toggleLock(view);
                return;
            default:
                view.dismiss(true);
        }
    }
}
