/*
 * Switches a ConfigPanelView between its "official" and "personal" tabs. Kind 0 selects official
 * and any other kind selects personal. In both cases the label passed to the constructor is marked
 * as the selected one.
 */
package app.ui2;

import android.view.View;
import android.widget.TextView;

public final class ProfileClickListener2 implements View.OnClickListener {

    public final int kind;
    public final ConfigPanelView owner;
    public final TextView view;

    public ProfileClickListener2(ConfigPanelView profilePanel, TextView mainLabel, int param) {
        this.kind = param;
        this.owner = profilePanel;
        this.view = mainLabel;
    }

    @Override
    public final void onClick(View v) {
        switch (this.kind) {
            case 0: {
                ConfigPanelView panel = this.owner;
                // The tabMode field is set before setMode runs, so both hold the same mode string.
                panel.tabMode = "official";
                panel.setMode("official");
                panel.selectView(this.view);
                return;
            }
            default: {
                ConfigPanelView panel = this.owner;
                panel.tabMode = "personal";
                panel.setMode("personal");
                panel.selectView(this.view);
                return;
            }
        }
    }
}
