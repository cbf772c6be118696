package app.settings2;

import android.view.MotionEvent;
import android.view.View;

import app.overlay.DragHost;

/** DragStartListener — a macro step card's handle: touching it starts dragging the card. */
public final class DragStartListener implements View.OnTouchListener {
    public final ActionAdapter adapter;
    public final ActionViewHolder holder;

    public DragStartListener(ActionAdapter adapter, ActionViewHolder holder) {
        this.adapter = adapter;
        this.holder = holder;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN && adapter.dispatchHolder != null) {
            ((DragHost) adapter.dispatchHolder.target).touchHelper.startDrag(holder);
        }
        return true;
    }
}
