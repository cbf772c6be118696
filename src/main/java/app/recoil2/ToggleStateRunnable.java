package app.recoil2;

import app.bridge.EventDispatcher;
import moe.heroman.eventtest.R;

public final class ToggleStateRunnable implements Runnable {
    public final int mode;
    public final RecoilPanelView view;

    public ToggleStateRunnable(RecoilPanelView view, int mode) {
        this.mode = mode;
        this.view = view;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.mode) {
            case 0:
                RecoilPanelView view = this.view;
                view.expanded = false;
                view.actionButton.setText(view.getContext().getString(R.string.key_record));
                view.updateValue();
                EventDispatcher.getInstance().unregister(view);
                return;
            default:
                RecoilPanelView panelView = this.view;
                panelView.expanded = true;
                panelView.valueText.setText(panelView.getContext().getString(R.string.key_waiting));
                panelView.actionButton.setText(panelView.getContext().getString(R.string.key_cancel));
                EventDispatcher.getInstance().register(panelView);
                return;
        }
    }
}
