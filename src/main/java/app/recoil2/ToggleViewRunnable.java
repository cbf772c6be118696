package app.recoil2;

import app.bridge.EventDispatcher;
import app.recoil.RecoilOptionView;
import moe.heroman.eventtest.R;

public final class ToggleViewRunnable implements Runnable {
    public final int mode;
    public final RecoilOptionView view;

    public ToggleViewRunnable(RecoilOptionView recoilOptionView, int mode) {
        this.mode = mode;
        this.view = recoilOptionView;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.mode) {
            case 0:
                RecoilOptionView recoilOptionView = this.view;
                recoilOptionView.registered = true;
                recoilOptionView.valueLabel.setText(recoilOptionView.getContext().getString(R.string.key_waiting));
                recoilOptionView.actionButton.setText(recoilOptionView.getContext().getString(R.string.key_cancel));
                EventDispatcher.getInstance().register(recoilOptionView);
                return;
            default:
                RecoilOptionView recoilOptionView2 = this.view;
                recoilOptionView2.registered = false;
                recoilOptionView2.actionButton.setText(recoilOptionView2.getContext().getString(R.string.key_record));
                recoilOptionView2.refreshModeValue();
                EventDispatcher.getInstance().unregister(recoilOptionView2);
                return;
        }
    }
}
