package app.settings2;

import android.view.View;

import app.recoil.CallbackHolder;
import app.recoil.RecoilOptionView;

/**
 * ChoiceClickListener — one option of a segmented choice row of a RecoilOptionView: stores the
 * option through the row's setter, then refreshes that row (kind 3 general, 4 recoil, 5 mode).
 */
public final class ChoiceClickListener implements View.OnClickListener {
    public final RecoilOptionView view;
    public final int index;
    public final CallbackHolder setter;
    public final int kind;

    public ChoiceClickListener(RecoilOptionView view, int index, CallbackHolder setter, int kind) {
        this.view = view;
        this.index = index;
        this.setter = setter;
        this.kind = kind;
    }

    @Override
    public final void onClick(View v) {
        setter.onChoice(index);
        switch (kind) {
            case 3:
                view.refreshGeneralValue();
                view.highlightOptions();
                break;
            case 4:
                view.refreshRecoilValue();
                view.highlightOptionsPx();
                break;
            default:
                view.refreshModeValue();
                view.highlightOptionsDp();
                break;
        }
    }
}
