package app.overlay;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayDeque;

import app.layer.LayerControl;
import app.overlay2.OverlayType;
import app.overlay2.OverlayWindowManager;
import app.settings.NavigationListener;
import app.settings.SettingsPanel;

/**
 * NavigationPanel — the advanced settings window: a stack of settings pages, the top one shown
 * under a header with its title and a back button; going back from the first page closes it.
 * Registered as the ADVANCED_SETTINGS overlay, it shows by attaching its window.
 */
public final class NavigationPanel extends DraggableWindowView implements NavigationListener, LayerControl {
    public final ArrayDeque<SettingsPanel> stack = new ArrayDeque<>();
    public OnCloseListener closeListener;
    private final TextView title;
    private final ScrollView content;

    public NavigationPanel(Context context) {
        super(context);
        setDraggable(true);
        float density = getResources().getDisplayMetrics().density;
        int pad = Math.round(8 * density);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        GradientDrawable background = new GradientDrawable();
        background.setColor(Color.argb(240, 30, 30, 30));
        background.setCornerRadius(12 * density);
        layout.setBackground(background);

        LinearLayout header = new LinearLayout(context);
        header.setGravity(Gravity.CENTER_VERTICAL);
        header.setPadding(pad, pad, pad, pad);
        TextView back = new TextView(context);
        back.setText("\u2190");
        back.setTextColor(Color.WHITE);
        back.setTextSize(18);
        back.setPadding(pad, 0, 2 * pad, 0);
        back.setOnClickListener(v -> back());
        header.addView(back);
        title = new TextView(context);
        title.setTextColor(Color.WHITE);
        title.setTextSize(15);
        title.setTypeface(null, Typeface.BOLD);
        header.addView(title);
        layout.addView(header);

        content = new ScrollView(context);
        layout.addView(content, new LinearLayout.LayoutParams(Math.round(320 * density), Math.round(360 * density)));
        addView(layout);
    }

    public void setOnCloseListener(OnCloseListener listener) {
        closeListener = listener;
    }

    /** Shows panel on top of the stack; its own sub-pages come back here. */
    @Override
    public void pushScreen(SettingsPanel panel) {
        panel.setNavigationListener(this);
        stack.push(panel);
        show(panel);
    }

    private void back() {
        if (stack.size() > 1) {
            stack.pop();
            show(stack.peek());
        } else if (closeListener != null) {
            OverlayWindowManager.getInstance().requestToggle(OverlayType.ADVANCED_SETTINGS);
        }
    }

    @Override
    public void show() {
        if (!isAttached()) {
            attachToWindow();
        }
    }

    @Override
    public void hide() {
        destroy();
    }

    @Override
    public void destroy() {
        if (isAttached()) {
            detachFromWindow();
        }
    }

    @Override
    public boolean isVisible() {
        return isAttached();
    }

    private void show(SettingsPanel panel) {
        content.removeAllViews();
        content.addView(panel);
        title.setText(panel.getTitle());
    }
}
