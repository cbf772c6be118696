package app.recoil2;

import app.ui2.DispatchHolder;

public final class ValueUpdater implements Runnable {
    public final int kind;
    public final RecoilPanelView view;
    public final int value;

    public ValueUpdater(RecoilPanelView view, int value, int kind) {
        this.kind = kind;
        this.view = view;
        this.value = value;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.kind) {
            case 0:
                RecoilPanelView view = this.view;
                SmartCrouchModule state = view.state;
                state.layer = this.value;
                DispatchHolder listener = view.listener;
                if (listener != null) {
                    listener.bind(state);
                }
                view.post(new ToggleStateRunnable(view, 0));
                return;
            default:
                RecoilPanelView panelView = this.view;
                SmartCrouchModule panelState = panelView.state;
                panelState.layer = this.value;
                DispatchHolder panelListener = panelView.listener;
                if (panelListener != null) {
                    panelListener.bind(panelState);
                }
                panelView.post(new ToggleStateRunnable(panelView, 0));
                return;
        }
    }
}
