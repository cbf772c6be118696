/*
 * Runnable posted from RecoilOptionView.accept for kind 0 panels. It stores the captured code as a
 * GeneralRecoilToggleItem's layer, gives the item to the view's listener, and then posts
 * StatusUpdateTask mode 0 to end capture. Both mode values run the same steps; mode only records
 * whether value came from a key press (0) or a scroll direction (1, with 512 or 513).
 */
package app.recoil;

import app.action.BaseAction;

public final class ValueCommitTask implements Runnable {
    public final int mode;
    public final RecoilOptionView view;
    public final int value;

    public ValueCommitTask(RecoilOptionView view, int value, int mode) {
        this.mode = mode;
        this.view = view;
        this.value = value;
    }

    @Override
    public final void run(){
        switch (mode) {
            case 0 -> {
                RecoilOptionView view = this.view;
                int layer = this.value;
                BaseAction item = (GeneralRecoilToggleItem) view.settings;

                // Replaces any earlier binding. A later refreshGeneralValue shows this code
                // because it is positive.
                item.layer = layer;

                // With no listener the binding is still written to the item and capture still
                // ends.
                if (view.listener != null) {
                    view.listener. bind(item);
                }

                // Posted rather than run directly, so capture ends in a separate step after this
                // task finishes.
                view. post(new StatusUpdateTask(view, 0));
            }
            default -> {
                RecoilOptionView view = this.view;
                int layer = this.value;
                BaseAction item = (GeneralRecoilToggleItem) view.settings;

                item.layer = layer;

                if (view.listener != null) {
                    view.listener. bind(item);
                }

                view. post(new StatusUpdateTask(view, 0));
            }
        }
    }
}
