package app.recoil2;

import app.recoil.RecoilOptionView;
import app.ui2.DispatchHolder;

public final class ZoomValueRunnable implements Runnable {
    public final int kind;
    public final RecoilOptionView view;
    public final int value;

    public ZoomValueRunnable(RecoilOptionView recoilOptionView, int value, int kind) {
        this.kind = kind;
        this.view = recoilOptionView;
        this.value = value;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.kind) {
            case 0:
                RecoilOptionView recoilOptionView = this.view;
                ScopeZoomSetting scopeZoomSetting = (ScopeZoomSetting) recoilOptionView.settings;
                scopeZoomSetting.layer = this.value;
                DispatchHolder delegateListener = recoilOptionView.listener;
                if (delegateListener != null) {
                    delegateListener.bind(scopeZoomSetting);
                }
                recoilOptionView.post(new ToggleViewRunnable(recoilOptionView, 1));
                return;
            default:
                RecoilOptionView recoilOptionView2 = this.view;
                ScopeZoomSetting scopeZoomSetting2 = (ScopeZoomSetting) recoilOptionView2.settings;
                scopeZoomSetting2.layer = this.value;
                DispatchHolder delegateListener2 = recoilOptionView2.listener;
                if (delegateListener2 != null) {
                    delegateListener2.bind(scopeZoomSetting2);
                }
                recoilOptionView2.post(new ToggleViewRunnable(recoilOptionView2, 1));
                return;
        }
    }
}
