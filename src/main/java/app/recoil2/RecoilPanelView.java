package app.recoil2;

import android.content.Context;
import android.view.Gravity;
import app.bridge.EventDispatcher;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.core.LayoutBehavior;
import app.settings2.ViewClickListener;
import app.ui.Event;
import app.ui.PressEvent;
import app.ui.ScrollEvent;
import app.ui.UiUtils;
import app.ui2.DispatchHolder;
import input.keys.KeyEventFilter;
import moe.heroman.eventtest.R;

public final class RecoilPanelView extends LinearLayout implements KeyEventFilter {
    public final Button actionButton;
    public boolean expanded = false;
    public final DispatchHolder listener;
    public final SmartCrouchModule state;
    public final TextView valueText;

    public RecoilPanelView(Context context, SmartCrouchModule state, DispatchHolder dispatchHolder) {
        super(context);
        this.state = state;
        this.listener = dispatchHolder;
        setOrientation(LinearLayout.VERTICAL);
        setPadding(dpToPx(20), dpToPx(20), dpToPx(20), dpToPx(20));
        TextView titleView = new TextView(getContext());
        UiUtils.setTextStyle(titleView, R.string.smart_crouch_hint, -3355444, 13.0f);
        titleView.setPadding(0, 0, 0, dpToPx(15));
        addView(titleView);
        View dividerView = new View(getContext());
        dividerView.setLayoutParams(new LinearLayout.LayoutParams(-1, dpToPx(1)));
        dividerView.setBackgroundColor(-12303292);
        dividerView.setPadding(0, dpToPx(5), 0, dpToPx(5));
        addView(dividerView);
        LinearLayout linearLayout = new LinearLayout(getContext());
        linearLayout.setOrientation(LinearLayout.HORIZONTAL);
        linearLayout.setGravity(Gravity.CENTER_VERTICAL);
        linearLayout.setPadding(0, dpToPx(10), 0, dpToPx(10));
        TextView textView = new TextView(getContext());
        textView.setText(getContext().getString(R.string.crouch_key) + ":");
        textView.setTextColor(-1);
        textView.setTextSize(14.0f);
        UiUtils.setLayoutParams(0, -2, 1.0f, textView);
        linearLayout.addView(textView);
        this.valueText = new TextView(getContext());
        this.valueText.setTextColor(-16711681);
        this.valueText.setTextSize(14.0f);
        this.valueText.setPadding(dpToPx(10), 0, dpToPx(10), 0);
        updateValue();
        linearLayout.addView(this.valueText);
        this.actionButton = new Button(getContext());
        this.actionButton.setText(getContext().getString(R.string.key_record));
        this.actionButton.setOnClickListener(new ViewClickListener(22, this));
        linearLayout.addView(this.actionButton);
        addView(linearLayout);
    }

    @Override
    public final boolean accept(Event anchorStrategy) {
        if (this.expanded) {
            int type = anchorStrategy.type;
            if (type == 2) {
                PressEvent pressEvent = (PressEvent) anchorStrategy;
                if (pressEvent.active) {
                    int offset = pressEvent.offset;
                    post(new ValueUpdater(this, offset, 0));
                    return true;
                }
            }
            if (type == 4) {
                int scroll = ((ScrollEvent) anchorStrategy).value;
                if (scroll != 0) {
                    // scrolling up and down are bound as two distinct key codes
                    int keyCode = scroll > 0 ? 512 : 513;
                    post(new ValueUpdater(this, keyCode, 1));
                    return true;
                }
            }
        }
        return false;
    }

    public final int dpToPx(int dp) {
        return Math.round(TypedValue.applyDimension(1, (float) dp, getResources().getDisplayMetrics()));
    }

    public final void updateValue() {
        SmartCrouchModule state = this.state;
        if (state.layer > 0) {
            String keyLabel = LayoutBehavior.keyLabel(getContext(), state.layer);
            this.valueText.setText(keyLabel);
            return;
        }
        String text = getContext().getString(R.string.not_set);
        this.valueText.setText(text);
    }

    @Override
    public final void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (this.expanded) {
            EventDispatcher.getInstance().unregister(this);
        }
    }
}
