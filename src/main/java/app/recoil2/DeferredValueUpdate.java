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
        switch (mode) {
            case 0:
                RecoilOptionView comboBox1 = view;
                HorizontalRecoilSetting configModel = (HorizontalRecoilSetting) comboBox1.settings;
                configModel.layer = value;
                DispatchHolder recoilListener = comboBox1.listener;
                if (recoilListener != null) {
                    recoilListener.bind(configModel);
                }
                comboBox1.post(new ViewStateUpdate(comboBox1, 1)); 
                return;
            default:
                RecoilOptionView comboBox2 = view;
                HorizontalRecoilSetting configModel2 = (HorizontalRecoilSetting) comboBox2.settings;
                configModel2.layer = value;
                DispatchHolder recoilListener2 = comboBox2.listener;
                if (recoilListener2 != null) {
                    recoilListener2.bind(configModel2);
                }
                comboBox2.post(new ViewStateUpdate(comboBox2, 1)); 
                return;
        }
    }
}
