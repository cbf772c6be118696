/*
 * Toolbar container that builds icon-and-label buttons sized in density-independent pixels and
 * appends them with a right margin. It also holds a click listener and a d-pad icon that switches
 * between two arrow images.
 */
package app.ui2;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import moe.heroman.eventtest.R;

public final class ToolbarLayout extends LinearLayout {

	// ---- State ----

	public ActionHost clickListener;
	/**
	 * May be null; setDPadExpanded does nothing until it is assigned.
	 */
	public ImageView dpadIcon;

	// ---- Construction ----

	public ToolbarLayout(Context context)
	{
		super(context);
	}

	public void setOnToolbarClickListener(ActionHost listener)
	{
		this.clickListener = listener;
	}

	// ---- Public API ----

	/**
	 * Swaps the d-pad icon to distinguish expand vs collapse direction.
	 */
	public void setDPadExpanded(boolean expanded)
	{
		if (dpadIcon != null)
			dpadIcon.setImageResource(expanded ? R.drawable.ic_arrow_down : R.drawable.ic_arrow_right);
	}

	// ---- Helpers ----

	public final int dpToPx(int dp)
	{
		// Converts dp to pixels with the display's density and rounds to the nearest pixel, so 28
		// dp at density 1.5 gives 42 px.
		return Math.round(TypedValue.applyDimension(
			TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics()));
	}

	public final LinearLayout createIconButton(Context ctx, int iconRes, String label)
	{
		LinearLayout container = new LinearLayout(ctx);
		container.setOrientation(LinearLayout.VERTICAL);
		container.setClickable(true);
		container.setFocusable(true);
		container.setPadding(dpToPx(4), dpToPx(4), dpToPx(4), dpToPx(4));
		container.setGravity(Gravity.CENTER_HORIZONTAL);

		int iconSize = dpToPx(28);

		ImageView icon = new ImageView(ctx);
		icon.setImageResource(iconRes);
		// Tints the icon with the tool_badge color, whatever colors the drawable itself uses.
		icon.setColorFilter(ContextCompat.getColor(ctx, R.color.tool_badge));
		icon.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		icon.setLayoutParams(new LayoutParams(iconSize, iconSize));

		TextView text = new TextView(ctx);
		text.setText(label);
		text.setTextColor(Color.WHITE);
		text.setTextSize(11);
		text.setPadding(0, dpToPx(3), 0, 0);

		container.addView(icon);
		container.addView(text, new LayoutParams(
			LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

		// Selectable item background
		TypedArray ta = ctx.obtainStyledAttributes(
			new int[] { android.R.attr.selectableItemBackground });
		int bgRes = ta.getResourceId(0, 0);
		ta.recycle();
		if (bgRes != 0)
			container.setBackgroundResource(bgRes);

		return container;
	}

	public final void addWithRightMargin(LinearLayout view, int marginPx)
	{
		LayoutParams lp = new LayoutParams(
			LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// The margin is in pixels; callers convert from dp with dpToPx first.
		lp.rightMargin = marginPx;
		addView(view, lp);
	}
}
