package app.settings2;

import android.graphics.drawable.GradientDrawable;
import android.view.View;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import app.overlay.DragHost;

import java.util.Collections;

public final class ActionTouchCallback extends ItemTouchHelper.Callback {
    public final ActionAdapter adapter;
    public final DragHost host;
    public ActionTouchCallback(final ActionAdapter adapter, final DragHost host) {
        this.adapter = adapter;
        this.host = host;
    }
    /** Cards move up and down only; there is no swipe. */
    @Override
    public final int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder holder) {
        return makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN, 0);
    }

    /** Moves the dragged action to the target's place in the adapter's list. */
    @Override
    public final boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder from, RecyclerView.ViewHolder to) {
        int fromPos = from.getAdapterPosition();
        int toPos = to.getAdapterPosition();
        Collections.swap(adapter.items, fromPos, toPos);
        adapter.notifyItemMoved(fromPos, toPos);
        return true;
    }

    @Override
    public final void onSwiped(RecyclerView.ViewHolder holder, int direction) {
    }

    /**
     * Returns a card to its resting look. The base class reapplies the elevation stored under the
     * view tag and undoes the translation, then the other transforms are undone and the card
     * background is redrawn. After that, the adapter and the host are told of the new order.
     */
    @Override
    public final void clearView(RecyclerView recyclerView, final RecyclerView.ViewHolder holder) {
        super.clearView(recyclerView, holder);
        final View view = holder.itemView;
        view.setAlpha(1);
        view.setScaleX(1);
        view.setScaleY(1);
        {
            final GradientDrawable o1 = new GradientDrawable();
            o1.setCornerRadius((int)(8 * adapter.density));
            o1.setColor(0xFF2A2A2A);
            view.setBackground(o1);
        }
        this.adapter.notifyDataSetChanged();
        this.host.onItemsChanged();
    }
}
