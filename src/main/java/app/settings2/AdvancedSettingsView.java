package app.settings2;

import android.content.Context;
import android.util.TypedValue;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Switch;

import app.action.LinkMoveAction;
import app.settings.CheckedChangeListener;
import app.ui2.DispatchHolder;
import moe.heroman.eventtest.R;

/** AdvancedSettingsView — the editor of a link-move node: border, full screen and the inverted axes. */
public final class AdvancedSettingsView extends LinearLayout {
    public final LinkMoveAction settings;
    public final DispatchHolder listener;

    public AdvancedSettingsView(Context context, LinkMoveAction settings, DispatchHolder listener) {
        super(context);
        this.settings = settings;
        this.listener = listener;
        setOrientation(VERTICAL);
        int padding = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, getResources().getDisplayMetrics()));
        setPadding(padding, padding, padding, padding);
        addSwitch("边框", settings.showBorder, new ToggleListener(this, 0));
        addSwitch(context.getString(R.string.fps_full_screen), settings.fullscreen, new ToggleListener(this, 1));
        addSwitch("反转 X", settings.invertX, new CheckedChangeListener(5, new ConfigHolder(this, 1)));
        addSwitch("反转 Y", settings.invertY, new CheckedChangeListener(5, new ConfigHolder(this, 2)));
    }

    public final void addSwitch(String label, boolean checked, CompoundButton.OnCheckedChangeListener onChange) {
        Switch row = new Switch(getContext());
        row.setText(label);
        row.setTextColor(0xFFFFFFFF);
        row.setChecked(checked);
        row.setOnCheckedChangeListener(onChange);
        addView(row);
    }

    public final void notifyChanged() {
        if (listener != null) {
            listener.bind(settings);
        }
    }
}
