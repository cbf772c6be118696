package app.settings2;

import android.graphics.drawable.GradientDrawable;
import android.view.View;

import androidx.recyclerview.widget.l1_2;
import androidx.recyclerview.widget.v_2;

import app.overlay.ActionListHost;

import java.util.WeakHashMap;

public final class ActionTouchCallback extends v_2 {
    public final ActionAdapter adapter;
    public final ActionListHost host;
    public ActionTouchCallback(final ActionAdapter adapter, final ActionListHost host) {
        a = -1;
        this.adapter = adapter;
        this.host = host;
    }
    /**
     * Returns a card to its resting look. The elevation stored under the view tag is reapplied
     * only when it is a Float, then the tag is cleared, transforms are undone and the card
     * background is redrawn. After that, the adapter and the host's change listener are notified.
     */
    public final void e(final l1_2 holder) {
        final View view = holder.a;
        Object tag = view.getTag(2131296518);

        if (tag instanceof Float) {
            float elevation = (Float) tag;
            WeakHashMap cache = f0.r0_2.a;
            f0.g0_2.s(view, elevation);
        }
        view.setTag(2131296518, null);
        view.setTranslationX(0);
        view.setTranslationY(0);
        view.setAlpha(1);
        view.setScaleX(1);
        view.setScaleY(1);
        {
            final GradientDrawable o1 = new GradientDrawable();
            o1.setCornerRadius((int)(8 * adapter.density));
            o1.setColor(0xFF2A2A2A);
            view.setBackground(o1);
        }
        this.adapter.c();
        this.host.changeListener.onChanged();
    }
}
