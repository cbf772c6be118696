package app.settings2;

import android.widget.CompoundButton;

/** ActionListener2 — the "allow overlap" switch of the joystick editor: stores it and reports the change. */
public final class ActionListener2 implements CompoundButton.OnCheckedChangeListener {
    public final SettingsPanelView owner;

    /** self holds this listener, as SettingsPanelView registers it. */
    public ActionListener2(SettingsPanelView owner, CompoundButton.OnCheckedChangeListener[] self) {
        this.owner = owner;
    }

    @Override
    public final void onCheckedChanged(CompoundButton button, boolean checked) {
        owner.settings.allowOverlap = checked;
        owner.notifyChanged();
    }
}
