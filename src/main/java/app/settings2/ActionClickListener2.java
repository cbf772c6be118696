package app.settings2;

import android.view.View;

import app.action.ActionBuilder;
import app.overlay.DragHost;

/**
 * ActionClickListener2 — the start (which 0) and stop (1) buttons of a macro's trigger-recoil
 * step: stores the choice in the step, restyles the card and tells the editor the steps changed.
 */
public final class ActionClickListener2 implements View.OnClickListener {
    public final int position;
    public final int which;
    public final ActionBuilder step;
    public final ActionViewHolder holder;
    public final ActionAdapter adapter;

    public ActionClickListener2(int position, int which, ActionBuilder step, ActionViewHolder holder, ActionAdapter adapter) {
        this.position = position;
        this.which = which;
        this.step = step;
        this.holder = holder;
        this.adapter = adapter;
    }

    @Override
    public final void onClick(View view) {
        step.putParam(which, "action");
        adapter.updateRecoilStyle(holder, which);
        if (adapter.dispatchHolder != null) {
            ((DragHost) adapter.dispatchHolder.target).onItemsChanged();
        }
    }
}
