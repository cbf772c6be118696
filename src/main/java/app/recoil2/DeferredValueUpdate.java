/*
 * Runnable that stores an integer into the layer field of the HorizontalRecoilSetting held by a
 * RecoilOptionView. It passes that setting to the view's listener when one is set, then posts a
 * mode-1 ViewStateUpdate, which clears the view's registered state and refreshes its shown value.
 */
package app.recoil2;

import app.recoil.RecoilOptionView;
import app.ui2.DispatchHolder;

public final class DeferredValueUpdate implements Runnable {
    public final int mode;
    public final RecoilOptionView view;
    public final int value;

    public DeferredValueUpdate(RecoilOptionView view, int value, int mode) {
        this.mode = mode;
        this.view = view;
        this.value = value;
    }

    @Override
    public final void run() {
        // Both branches do the same work, so mode does not change the result; the cast requires
        // view.settings to be a HorizontalRecoilSetting or a ClassCastException is thrown.
        switch (mode) {
            case 0:
                HorizontalRecoilSetting configModel = (HorizontalRecoilSetting) view.settings;
                configModel.layer = value;
                DispatchHolder recoilListener = view.listener;
                if (recoilListener != null) {
                    recoilListener.bind(configModel);
                }
                view.post(new ViewStateUpdate(view, 1)); 
                return;
            default:
                HorizontalRecoilSetting configModel2 = (HorizontalRecoilSetting) view.settings;
                configModel2.layer = value;
                DispatchHolder recoilListener2 = view.listener;
                if (recoilListener2 != null) {
                    recoilListener2.bind(configModel2);
                }
                view.post(new ViewStateUpdate(view, 1)); 
                return;
        }
    }
}
