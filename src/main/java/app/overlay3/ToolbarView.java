package app.overlay3;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import app.task.TaskHolder;
import moe.heroman.eventtest.R;

/** ToolbarView — the button strip of the general-recognition graph editor (arrows and d-pad toggle). */
public final class ToolbarView extends LinearLayout {
    public GradientDrawable background;
    public int cornerRadius;
    public ImageView dpadIcon;
    public TaskHolder clickListener;

    public ToolbarView(Context context) {
        super(context);
    }

    public final int dp(int dp) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics()));
    }

    /** An icon over a small label, on the theme's selectable background. */
    public final LinearLayout createButton(Context ctx, int iconRes, String label) {
        LinearLayout button = new LinearLayout(ctx);
        button.setOrientation(VERTICAL);
        button.setClickable(true);
        button.setFocusable(true);
        button.setPadding(dp(4), dp(4), dp(4), dp(4));
        button.setGravity(Gravity.CENTER_HORIZONTAL);
        ImageView icon = new ImageView(ctx);
        icon.setImageResource(iconRes);
        icon.setColorFilter(ContextCompat.getColor(ctx, R.color.tool_badge));
        icon.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        icon.setLayoutParams(new LayoutParams(dp(28), dp(28)));
        TextView text = new TextView(ctx);
        text.setText(label);
        text.setTextColor(Color.WHITE);
        text.setTextSize(11);
        text.setPadding(0, dp(3), 0, 0);
        button.addView(icon);
        button.addView(text, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        TypedArray ta = ctx.obtainStyledAttributes(new int[] {android.R.attr.selectableItemBackground});
        int bgRes = ta.getResourceId(0, 0);
        ta.recycle();
        if (bgRes != 0) {
            button.setBackgroundResource(bgRes);
        }
        return button;
    }

    public final void addWithMargin(LinearLayout view, int marginPx) {
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp.rightMargin = marginPx;
        addView(view, lp);
    }

    /** Rounds every corner, or with allCorners false only the top ones, for a d-pad docked below. */
    public final void applyCorners(boolean allCorners) {
        float r = cornerRadius;
        float bottom = allCorners ? r : 0;
        background.setCornerRadii(new float[] {r, r, r, r, bottom, bottom, bottom, bottom});
    }

    public final void setOnToolbarClickListener(TaskHolder listener) {
        this.clickListener = listener;
    }
}
