package app.recoil2;

import app.bridge.EventDispatcher;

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
                view.actionButton.setText(view.getContext().getString(2131821217));
                view.updateValue();
                EventDispatcher.getInstance().unregister(view);
                return;
            default:
                RecoilPanelView view2 = this.view;
                view2.expanded = true;
                view2.valueText.setText(view2.getContext().getString(2131821193));
                view2.actionButton.setText(view2.getContext().getString(2131821085));
                EventDispatcher.getInstance().register(view2);
                return;
        }
    }
}
