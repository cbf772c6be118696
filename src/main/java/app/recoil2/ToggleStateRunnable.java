package app.recoil2;

import app.color.BinaryWriter;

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
                BinaryWriter.getInstance().removeKeyFilter(view);
                return;
            default:
                RecoilPanelView view2 = this.view;
                view2.expanded = true;
                view2.valueText.setText(view2.getContext().getString(2131821193));
                view2.actionButton.setText(view2.getContext().getString(2131821085));
                BinaryWriter.getInstance().addKeyFilter(view2);
                return;
        }
    }
}
