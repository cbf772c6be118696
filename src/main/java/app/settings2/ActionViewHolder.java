/*
 * Builds the whole card UI for one action in code and keeps handles to every control the adapter
 * fills in on bind. The card is a horizontal row: a drag handle, an index label, a column that
 * takes the remaining width, and a remove button. The column holds a header with the title and
 * position controls, followed by four option rows for duration, wait, recoil and delay. The
 * position controls and option rows all start hidden so the adapter can choose which to show.
 * Inner controls of each option row are tagged while built and then looked up by tag to fill the
 * final fields, and the adapter is used only for its toPx conversion.
 */
package app.settings2;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import moe.heroman.eventtest.R;

public final class ActionViewHolder extends RecyclerView.ViewHolder{
    /**
     * ActionAdapter wires this touch target to a DragStartListener on each bind.
     */
    public final ImageView dragHandle ;
    /**
     * Shows the 1-based position set on each bind.
     */
    public final TextView indexText ;
    public final TextView titleText ;
    /**
     * Stays hidden until the adapter binds an action whose kind uses a screen position.
     */
    public final Button positionButton ;
    public final TextView positionText ;
    /**
     * The four option rows start hidden, and ActionAdapter makes at most one of them visible per
     * bind.
     */
    public final LinearLayout durationRow ;
    public final LinearLayout waitRow ;
    public final LinearLayout recoilRow ;
    public final LinearLayout delayRow ;
    public final SeekBar durationSeekBar ;
    public final TextView durationValueText ;
    public final SeekBar waitSeekBar ;
    public final TextView waitValueText ;
    /**
     * These two text views act as a two-way toggle, and only ActionAdapter.updateRecoilStyle sets
     * their colours and backgrounds.
     */
    public final TextView recoilStartButton ;
    public final TextView recoilStopButton ;
    public final SeekBar delaySeekBar ;
    public final TextView delayValueText ;
    public final ImageView removeButton ;
    /**
     * The adapter is used only for toPx, so every size here follows the adapter's density.
     */
    public ActionViewHolder(final ActionAdapter adapter, final LinearLayout layout) {
        super(layout);
        Context context = layout.getContext();
        dragHandle = new ImageView(context);
        dragHandle.setImageResource(R.drawable.ic_drag_handle);
        dragHandle.setColorFilter(0xFF888888);
        // The handle is 24 by 24 dp, with a 10 dp gap before the index label.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                adapter.toPx(24), adapter.toPx(24)
        );
        lp.rightMargin = adapter.toPx(10);
        dragHandle.setLayoutParams(lp);
        layout.addView(dragHandle);
        indexText = new TextView(context);
        indexText.setTextColor(0xFF00FFFF);
        indexText.setTextSize(13f);
        // The lp variable is pointed at a new LayoutParams before each use, because a view keeps
        // the object it is given and sharing one would tie the views' margins together.
        lp = new LinearLayout.LayoutParams(
                -2, -2
        );
        lp.rightMargin = adapter.toPx(10);
        indexText.setLayoutParams(lp);
        layout.addView(indexText);
        LinearLayout column = new LinearLayout(context);
        column.setOrientation(LinearLayout.VERTICAL);
        // Width 0 with weight 1 lets the column take all the space left between the index label
        // and the remove button.
        LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(
                0, -2, 1f
        );
        column.setLayoutParams(lp2);
        LinearLayout header = new LinearLayout(context);
        header.setOrientation(LinearLayout.HORIZONTAL);
        header.setGravity(Gravity.CENTER_VERTICAL);
        titleText = new TextView(context);
        // As a colour, -1 is opaque white.
        titleText.setTextColor(-1);
        titleText.setTextSize(14f);
        header.addView(titleText);
        positionButton = new Button(context);
        positionButton.setText(R.string.macro_position);
        positionButton.setTextColor(-1);
        positionButton.setTextSize(10f);
        positionButton.setAllCaps(false);
        positionButton.setPadding(adapter.toPx(6), adapter.toPx(4), adapter.toPx(6), adapter.toPx(4));
        // Both minimums are cleared, the TextView one and the View one, so the Button's default
        // minimum height does not override the small padding.
        positionButton.setMinHeight(0);
        positionButton.setMinimumHeight(0);
        {
            final GradientDrawable o1 = new GradientDrawable();
            o1.setCornerRadius(adapter.toPx(4));
            o1.setColor(0xFF3A3A3A);
            positionButton.setBackground(o1);
        }
        positionButton.setVisibility(View.GONE);
        lp = new LinearLayout.LayoutParams(
                -2, -2
        );
        lp.leftMargin = adapter.toPx(10);
        positionButton.setLayoutParams(lp);
        header.addView(positionButton);
        positionText = new TextView(context);
        positionText.setTextColor(0xFFAAAAAA);
        positionText.setTextSize(10f);
        positionText.setVisibility(View.GONE);
        lp = new LinearLayout.LayoutParams(-2, -2);
        lp.leftMargin = adapter.toPx(6);
        positionText.setLayoutParams(lp);
        header.addView(positionText);
        column.addView(header);
        {
            final LinearLayout o = new LinearLayout(context);
            o.setOrientation(LinearLayout.HORIZONTAL);
            o.setGravity(Gravity.CENTER_VERTICAL);
            // The row is hidden by default, like the other three option rows.
            o.setVisibility(View.GONE);
            lp = new LinearLayout.LayoutParams(-1, -2);
            lp.topMargin = adapter.toPx(6);
            o.setLayoutParams(lp);
            {
                TextView tv = new TextView(context);
                tv.setText(R.string.macro_press_duration);
                tv.setTextColor(0xFFAAAAAA);
                tv.setTextSize(11f);
                o.addView(tv);
            }
            {
                TextView tv = new TextView(context);
                // The tag lets the row be searched for this view after construction, and each tag
                // is unique within its row.
                tv.setTag("durationValueText");
                tv.setTextColor(0xFF00FFFF);
                tv.setTextSize(11f);
                // A 45 dp minimum width keeps the slider from shifting as the value text changes
                // length.
                tv.setMinWidth(adapter.toPx(45));
                lp = new LinearLayout.LayoutParams(-2, -2);
                lp.leftMargin = adapter.toPx(6);
                tv.setLayoutParams(lp);
                o.addView(tv);
            }
            {
                SeekBar tv = new SeekBar(context);
                tv.setTag("durationSeekBar");
                // Zero width with weight 1 lets the slider fill the rest of the row.
                lp = new LinearLayout.LayoutParams(0, -2, 1f);
                lp.leftMargin = adapter.toPx(6);
                tv.setLayoutParams(lp);
                o.addView(tv);
            }
            durationRow = o;
            {
                column.addView(durationRow);
            }
        }
        {
            final LinearLayout o = new LinearLayout(context);
            o.setOrientation(LinearLayout.HORIZONTAL);
            o.setGravity(Gravity.CENTER_VERTICAL);
            o.setVisibility(View.GONE);
            lp = new LinearLayout.LayoutParams(-1, -2);
            // The wait, recoil and delay rows sit 8 dp below the element above them, while the
            // duration row uses 6 dp.
            lp.topMargin = adapter.toPx(8);
            o.setLayoutParams(lp);
            {
                TextView tv = new TextView(context);
                tv.setText(R.string.macro_wait);
                tv.setTextColor(0xFFAAAAAA);
                tv.setTextSize(11f);
                o.addView(tv);
            }
            {
                TextView tv = new TextView(context);
                tv.setTag("waitValueText");
                tv.setTextColor(0xFF00FFFF);
                tv.setTextSize(11f);
                tv.setMinWidth(adapter.toPx(45));
                lp = new LinearLayout.LayoutParams(-2, -2);
                lp.leftMargin = adapter.toPx(6);
                tv.setLayoutParams(lp);
                o.addView(tv);
            }
            {
                SeekBar tv = new SeekBar(context);
                tv.setTag("waitSeekBar");
                lp = new LinearLayout.LayoutParams(0, -2, 1f);
                lp.leftMargin = adapter.toPx(6);
                tv.setLayoutParams(lp);
                o.addView(tv);
            }
            waitRow = o;
            {
                column.addView(waitRow);
            }
        }
        {
            final LinearLayout o = new LinearLayout(context);
            o.setOrientation(LinearLayout.HORIZONTAL);
            o.setGravity(Gravity.CENTER_VERTICAL);
            o.setVisibility(View.GONE);
            lp = new LinearLayout.LayoutParams(-1, -2);
            lp.topMargin = adapter.toPx(8);
            o.setLayoutParams(lp);
            {
                // A dark rounded strip holds the start and stop texts side by side, 2 dp apart, as
                // a segmented toggle.
                final LinearLayout tv = new LinearLayout(context);
                tv.setOrientation(LinearLayout.HORIZONTAL);
                {
                    final GradientDrawable o1 = new GradientDrawable();
                    o1.setCornerRadius(adapter.toPx(4));
                    o1.setColor(0xFF1A1A1A);
                    tv.setBackground(o1);
                }
                tv.setPadding(adapter.toPx(2), adapter.toPx(1), adapter.toPx(2), adapter.toPx(1));
                {
                    // No text colour is set here, because updateRecoilStyle applies it at bind.
                    TextView o2 = new TextView(context);
                    o2.setText(R.string.macro_recoil_start);
                    o2.setTextSize(10f);
                    o2.setGravity(Gravity.CENTER);
                    o2.setPadding(adapter.toPx(12), adapter.toPx(4), adapter.toPx(12), adapter.toPx(4));
                    o2.setTag("recoilStartButton");
                    tv.addView(o2);
                }
                {
                    TextView o2 = new TextView(context);
                    o2.setText(R.string.macro_recoil_stop);
                    o2.setTextSize(10f);
                    o2.setGravity(Gravity.CENTER);
                    o2.setPadding(adapter.toPx(12), adapter.toPx(4), adapter.toPx(12), adapter.toPx(4));
                    o2.setTag("recoilStopButton");
                    lp = new LinearLayout.LayoutParams(-2, -2);
                    lp.leftMargin = adapter.toPx(2);
                    o2.setLayoutParams(lp);
                    tv.addView(o2);
                }
                o.addView(tv);
            }
            recoilRow = o;
            {
                column.addView(recoilRow);
            }
        }
        {
            final LinearLayout o = new LinearLayout(context);
            o.setOrientation(LinearLayout.HORIZONTAL);
            o.setGravity(Gravity.CENTER_VERTICAL);
            o.setVisibility(View.GONE);
            lp = new LinearLayout.LayoutParams(-1, -2);
            lp.topMargin = adapter.toPx(8);
            o.setLayoutParams(lp);
            {
                TextView tv = new TextView(context);
                tv.setText(R.string.macro_delay);
                tv.setTextColor(0xFFAAAAAA);
                tv.setTextSize(11f);
                o.addView(tv);
            }
            {
                TextView tv = new TextView(context);
                tv.setTag("delayValueText");
                tv.setTextColor(0xFF00FFFF);
                tv.setTextSize(11f);
                tv.setMinWidth(adapter.toPx(45));
                lp = new LinearLayout.LayoutParams(-2, -2);
                lp.leftMargin = adapter.toPx(6);
                tv.setLayoutParams(lp);
                o.addView(tv);
            }
            {
                SeekBar tv = new SeekBar(context);
                tv.setTag("delaySeekBar");
                lp = new LinearLayout.LayoutParams(0, -2, 1f);
                lp.leftMargin = adapter.toPx(6);
                tv.setLayoutParams(lp);
                o.addView(tv);
            }
            delayRow = o;
            {
                column.addView(delayRow);
            }
        }

        // look up the inner controls of each row by their tags
        {
            // findViewWithTag checks the row and its children and compares tags with equals, so
            // each lookup returns the view tagged in that row above. The casts match the types
            // created there.
            durationSeekBar = (SeekBar) durationRow.findViewWithTag("durationSeekBar");
            durationValueText = (TextView) durationRow.findViewWithTag("durationValueText");
            waitSeekBar = (SeekBar) waitRow.findViewWithTag("waitSeekBar");
            waitValueText = (TextView) waitRow.findViewWithTag("waitValueText");
            recoilStartButton = (TextView) recoilRow.findViewWithTag("recoilStartButton");
            recoilStopButton = (TextView) recoilRow.findViewWithTag("recoilStopButton");
            delaySeekBar = (SeekBar) delayRow.findViewWithTag("delaySeekBar");
            delayValueText = (TextView) delayRow.findViewWithTag("delayValueText");
        }
        // The column is added after its lookups and before the remove button, which therefore sits
        // at the right end of the card.
        layout.addView(column);
        removeButton = new ImageView(context);
        removeButton.setImageResource(R.drawable.ic_clear);
        removeButton.setColorFilter(0xFFFF5252);
        // The button is 24 dp square with 2 dp padding on each side, so the icon draws inside a 20
        // dp area.
        lp = new LinearLayout.LayoutParams(adapter.toPx(24), adapter.toPx(24));
        lp.leftMargin = adapter.toPx(10);
        removeButton.setLayoutParams(lp);
        removeButton.setPadding(adapter.toPx(2), adapter.toPx(2), adapter.toPx(2), adapter.toPx(2));
        layout.addView(removeButton);
    }
}
