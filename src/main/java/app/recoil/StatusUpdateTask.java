/*
 * Runnable that ends or starts key capture for a RecoilOptionView. Mode 0 clears registered,
 * restores the pick label and the bound-key text, and unregisters the view from EventDispatcher.
 * Any other mode sets registered, shows the activated text, switches the button to cancel, and
 * registers the view so that accept starts receiving events.
 */
package app.recoil;

import app.bridge.EventDispatcher;

import moe.heroman.eventtest.R;

public final class StatusUpdateTask implements Runnable {
    public final int mode;
    public final RecoilOptionView view;

    public StatusUpdateTask(RecoilOptionView view, int mode) {
        this.mode = mode;
        this.view = view;
    }

    @Override
    public final void run(){
        switch (mode) {
            case 0 -> {
                RecoilOptionView view = this.view;
                view.registered = false;
                view.actionButton.setText(view.getContext().getString(R.string.keyboard_pick));
                // refreshGeneralValue casts settings to the general item, so mode 0 only works for
                // kind 0 views.
                view.refreshGeneralValue();
                EventDispatcher.getInstance().unregister(view);
            }
            default -> {
                RecoilOptionView view = this.view;
                // The flag is set before registering, so the first event that reaches accept is
                // not dropped by its registered check.
                view.registered = true;
                view.valueLabel.setText(view.getContext().getString(R.string.activated));
                view.actionButton.setText(view.getContext().getString(R.string.keyboard_cancel));
                EventDispatcher.getInstance().register(view);
            }
        }
    }
}
