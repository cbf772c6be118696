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
                RecoilPanelView view2 = this.view;
                SmartCrouchModule state2 = view2.state;
                state2.layer = this.value;
                DispatchHolder listener2 = view2.listener;
                if (listener2 != null) {
                    listener2.bind(state2);
                }
                view2.post(new ToggleStateRunnable(view2, 0));
                return;
        }
    }
}
