/*
 * Runnable that switches a RecoilOptionView between its assigned and unassigned states. Mode 0
 * marks the view registered, shows the assigned and deselect texts and registers it with the
 * EventDispatcher. Any other mode clears the flag, shows the register text, refreshes the shown
 * value and unregisters the view.
 */
package app.recoil2;

import app.bridge.EventDispatcher;
import app.recoil.RecoilOptionView;
import moe.heroman.eventtest.R;

public final class ViewStateUpdate implements Runnable {
    public final int mode;
    public final RecoilOptionView view;

    public ViewStateUpdate(RecoilOptionView view, int mode) {
        this.mode = mode;
        this.view = view;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0:
                RecoilOptionView switchView1 = view;
                switchView1.registered = true;
                switchView1.valueLabel.setText(switchView1.getContext().getString(R.string.keyOption_assigned));
                switchView1.actionButton.setText(switchView1.getContext().getString(R.string.keyOption_deselect));
                EventDispatcher q = EventDispatcher.getInstance();
                q.register(switchView1);
                return;
            // DeferredValueUpdate posts mode 1, which runs this branch.
            default:
                RecoilOptionView switchView2 = view;
                switchView2.registered = false;
                switchView2.actionButton.setText(switchView2.getContext().getString(R.string.keyOption_register));
                switchView2.refreshRecoilValue();
                EventDispatcher q2 = EventDispatcher.getInstance();
                q2.unregister(switchView2);
        }
    }
}
