package app.settings2;

import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.ui.UiUtils;
import moe.heroman.eventtest.R;

/**
 * ActionListener2 — the "allow overlap" switch of the joystick editor: switching it off stores it at
 * once; switching it on asks first in an overlay whose confirm stores it (ActionClickListener 0) and
 * whose cancel turns the switch back off silently (ToggleResetListener).
 */
public final class ActionListener2 implements CompoundButton.OnCheckedChangeListener {
    public final SettingsPanelView owner;
    /** Holds this listener, so the cancel can put it back after unchecking the switch. */
    public final CompoundButton.OnCheckedChangeListener[] self;

    public ActionListener2(SettingsPanelView owner, CompoundButton.OnCheckedChangeListener[] self) {
        this.owner = owner;
        this.self = self;
    }

    @Override
    public final void onCheckedChanged(CompoundButton button, boolean checked) {
        if (!checked) {
            owner.settings.allowOverlap = false;
            owner.notifyChanged();
            return;
        }
        LinearLayout card = new LinearLayout(owner.getContext());
        card.setOrientation(LinearLayout.VERTICAL);
        card.setPadding(owner.dp(20), owner.dp(18), owner.dp(20), owner.dp(14));
        GradientDrawable cardBg = new GradientDrawable();
        cardBg.setColor(0xFF2A2A2A);
        cardBg.setCornerRadius(owner.dp(10));
        card.setBackground(cardBg);
        TextView title = new TextView(owner.getContext());
        UiUtils.setTextStyle(title, R.string.use_flag_label, 0xFFFFFFFF, 16f);
        card.addView(title);
        LinearLayout buttons = new LinearLayout(owner.getContext());
        buttons.setGravity(Gravity.END);
        buttons.setPadding(0, owner.dp(18), 0, 0);
        TextView cancel = new TextView(owner.getContext());
        UiUtils.setTextStyle(cancel, R.string.cancel, 0xFF888888, 14f);
        cancel.setPadding(owner.dp(16), owner.dp(10), owner.dp(16), owner.dp(10));
        cancel.setOnClickListener(new ToggleResetListener(owner, button, self[0], 0));
        buttons.addView(cancel);
        TextView confirm = new TextView(owner.getContext());
        UiUtils.setTextStyle(confirm, R.string.confirm, 0xFFFF5252, 14f);
        confirm.setPadding(owner.dp(16), owner.dp(10), owner.dp(16), owner.dp(10));
        confirm.setOnClickListener(new ActionClickListener(owner, 0));
        buttons.addView(confirm);
        card.addView(buttons);
        FrameLayout scrim = new FrameLayout(owner.getContext());
        scrim.setBackgroundColor(0x80000000);
        FrameLayout.LayoutParams cardParams = new FrameLayout.LayoutParams(owner.dp(280), -2);
        cardParams.gravity = Gravity.CENTER;
        scrim.addView(card, cardParams);
        owner.removeOverlay();
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(-1, -1,
                WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY, 808, -3);
        ((WindowManager) owner.getContext().getSystemService(android.content.Context.WINDOW_SERVICE)).addView(scrim, params);
        owner.overlayFrame = scrim;
    }
}
