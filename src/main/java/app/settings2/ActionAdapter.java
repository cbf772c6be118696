/*
 * Binds a list of ActionBuilder entries to card rows in a RecyclerView, one card per entry.
 * onCreateViewHolder builds only the rounded outer card and hands it to ActionViewHolder, which
 * adds every control. onBindViewHolder then fills those controls from the entry at that position
 * and shows only the rows that fit the entry's kind. It also attaches listeners that carry the
 * position, entry, holder and adapter. The items list and density are public fields shared with
 * other classes, and toPx converts every dp size with that one density.
 */
package app.settings2;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.action.ActionBuilder;
import app.ui2.ClickDispatcher;
import app.ui2.DispatchHolder;
import app.util.ColorUtil;

import java.util.ArrayList;

public final class ActionAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * The list is held as given, not copied, so code that reorders or edits it must notify this
     * adapter itself.
     */
    public final ArrayList<ActionBuilder> items;
    public final DispatchHolder dispatchHolder;
    /**
     * Screen density that toPx uses to turn dp into pixels.
     */
    public final float density;
    public ActionAdapter(final ArrayList<ActionBuilder> items, final DispatchHolder dispatchHolder, final float density) {
        this.items = items;
        this.dispatchHolder = dispatchHolder;
        this.density = density;
    }
    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(
final ViewGroup parent, int viewType) {
        final Context ctx = parent.getContext();

        final LinearLayout layout = new LinearLayout(ctx);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setGravity(Gravity.CENTER_VERTICAL);
        layout.setPadding(toPx(12), toPx(10), toPx(12), toPx(10));

        // -1 and -2 are MATCH_PARENT and WRAP_CONTENT, so each card spans the list's width and is
        // as tall as its content, with a 6 dp gap below it.
        final LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                -1, -2);
        lp.bottomMargin = toPx(6);
        layout.setLayoutParams(lp);

        {
            // The card background is a dark rounded rectangle, and ActionTouchCallback draws the
            // same shape again when a drag ends.
            final GradientDrawable o = new GradientDrawable();
            o.setCornerRadius(toPx(8));
            o.setColor(0xFF2A2A2A);
            layout.setBackground(o);
        }

        return new ActionViewHolder(this, layout);
    }
    /**
     * Truncates rather than rounds: with density 2.75, 10 dp gives 27.5 and becomes 27 px.
     */
    public final int toPx(final int dp) {
        return (int)(dp * density);
    }
    @Override
    public final void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder creates only ActionViewHolder instances.
        final ActionViewHolder ui2 = (ActionViewHolder)holder;
        ActionBuilder action = items.get(position);
        final Context ctx = ui2.itemView.getContext();
        // Positions are shown 1-based, so the first entry reads #1.
        ui2.indexText.setText("#" + (position + 1));
        ui2.titleText.setText(action.getLabel(ctx));
        // The listeners are built fresh on each bind, so they refer to this bind's position and
        // holder, not to those from an earlier use of a recycled view.
        ui2.dragHandle.setOnTouchListener(new DragStartListener(
                ActionAdapter.this, ui2));
        ui2.removeButton.setOnClickListener(new ClickDispatcher(
                ActionAdapter.this, 5, ui2));
        LinearLayout durationLayout = ui2.durationRow;
        SeekBar waitSeek = ui2.waitSeekBar;
        SeekBar delaySeek = ui2.delaySeekBar;
        // Every optional row and the position controls are hidden first, because a recycled holder
        // may still show the rows of the kind it last displayed.
        durationLayout.setVisibility(View.GONE);
        LinearLayout waitLayout = ui2.waitRow;
        waitLayout.setVisibility(View.GONE);
        LinearLayout recoilLayout = ui2.recoilRow;
        recoilLayout.setVisibility(View.GONE);
        LinearLayout delayLayout = ui2.delayRow;
        delayLayout.setVisibility(View.GONE);
        ui2.positionButton.setVisibility(View.GONE);
        ui2.positionText.setVisibility(View.GONE);
        final int type = action.actionType;

        // only the controls that belong to the action's kind are shown
        switch (ColorUtil.ordinal(type)) {
            // The case is chosen from ColorUtil.ordinal of the raw type, while the position text
            // below tests the raw type itself. A value matching no case leaves every optional row
            // hidden.
            case 0:
            case 1: {
                durationLayout.setVisibility(View.VISIBLE);
                ui2.positionButton.setVisibility(View.VISIBLE);
                ui2.positionText.setVisibility(View.VISIBLE);
                SeekBar durationSeek = ui2.durationSeekBar;
                ui2.positionButton.setOnClickListener(
                        new ViewClickListener(12, ActionAdapter.this));
                // Raw type 1 shows one point from x and y, and raw type 2 shows a start and an end
                // point, with 0 as the fallback for each coordinate.
                if (type == 1) {
                    ui2.positionText.setText(String.format("(%d, %d)",
                            action.params.optInt("x", 0),
                            action.params.optInt("y", 0)));
                } else if (type == 2) {
                    ui2.positionText.setText(String.format("(%d,%d)->(%d,%d)",
                            action.params.optInt("startX", 0),
                            action.params.optInt("startY", 0),
                            action.params.optInt("endX", 0),
                            action.params.optInt("endY", 0)));
                }
                // The slider stores duration minus 10 over a range of 0 to 1990, so it covers 10
                // to 2000 ms; the default of 50 ms sets progress 40.
                int duration = action.params.optInt("duration", 50);
                durationSeek.setMax(1990);
                durationSeek.setProgress(duration - 10);
                ui2.durationValueText.setText(duration + "ms");
                // The second argument picks which slider the listener serves: 0 here for duration,
                // 1 for wait and 2 for delay.
                durationSeek.setOnSeekBarChangeListener(new DurationSeekListener(
                        position, 0, action, ui2, ActionAdapter.this));
                return;
            }
            case 2: {
                waitLayout.setVisibility(View.VISIBLE);
                // Uses the same 10 to 2000 ms mapping as the duration slider, with a 100 ms
                // default that sets progress 90.
                int duration = action.params.optInt("duration", 100);
                waitSeek.setMax(1990);
                waitSeek.setProgress(duration - 10);
                ui2.waitValueText.setText(duration + "ms");
                waitSeek.setOnSeekBarChangeListener(new DurationSeekListener(
                        position, 1, action, ui2, ActionAdapter.this));
                return;
            }
            case 3: {
                recoilLayout.setVisibility(View.VISIBLE);
                int recoilType = action.params.optInt("action", 0);
                // The start or stop choice is highlighted to match the stored value before the
                // click listeners are attached.
                updateRecoilStyle(ui2, recoilType);

                // ActionClickListener2 gets 0 for the start button and 1 for the stop button.
                ui2.recoilStartButton.setOnClickListener(new ActionClickListener2(
                        position, 0, action, ui2, ActionAdapter.this));

                ui2.recoilStopButton.setOnClickListener(new ActionClickListener2(
                        position, 1, action, ui2, ActionAdapter.this));
                break;
            }
            case 4:
            case 5: {
                delayLayout.setVisibility(View.VISIBLE);
                // Unlike the other sliders, the delay maps one to one onto progress, from 0 to 500
                // ms.
                int delay = action.params.optInt("delay", 0);
                delaySeek.setMax(500);
                delaySeek.setProgress(delay);
                ui2.delayValueText.setText(delay + "ms");
                delaySeek.setOnSeekBarChangeListener(new DurationSeekListener(
                        position, 2, action, ui2, ActionAdapter.this));
                return;
            }
        }
    }
    @Override
    public final int getItemCount() {
        return items.size();
    }
    /**
     * Restyles the two recoil buttons as a pair. Type 0 highlights start and any other value
     * highlights stop, and the inactive button loses its background and turns grey.
     */
    public final void updateRecoilStyle(ActionViewHolder ui2, int type) {
        TextView t2 = ui2.recoilStopButton;
        GradientDrawable active = new GradientDrawable();
        active.setCornerRadius(toPx(4));
        active.setColor(0xFF3A3A3A);
        TextView t1 = ui2.recoilStartButton;
        if (type == 0) {
            // start button highlighted
            t1.setBackground(active);
            t1.setTextColor(Color.WHITE);
            t2.setBackground(null);
            t2.setTextColor(0xFFAAAAAA);
        } else {
            // stop button highlighted
            t1.setBackground(null);
            t1.setTextColor(0xFFAAAAAA);

            t2.setBackground(active);
            t2.setTextColor(Color.WHITE);
        }
    }

}
