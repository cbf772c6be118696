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
                RecoilPanelView view2 = this.view;
                view2.expanded = true;
                view2.valueText.setText(view2.getContext().getString(R.string.key_waiting));
                view2.actionButton.setText(view2.getContext().getString(R.string.key_cancel));
                EventDispatcher.getInstance().register(view2);
                return;
        }
    }
}
