/*
 * Click listener for the list tabs. Mode 0 stores and loads the personal list, any other mode the
 * official one, and label is then marked as the selected tab.
 */
package app.ui2;

import android.view.View;
import android.widget.TextView;

/**
 * Switches {@link ConfigDialog} between the personal and official lists and
 * marks {@code label} as the selected tab.
 */
public final class TypeSelectListener implements View.OnClickListener {
    public final int mode;
    public final ConfigDialog host;
    public final TextView label;

    public TypeSelectListener(ConfigDialog host, TextView label, int mode) {
        this.mode = mode;
        this.host = host;
        this.label = label;
    }

    @Override
    public final void onClick(View v) {
        // currentMode is assigned before populateList runs, so the stored mode already matches the
        // rebuilt list when the tab is highlighted.
        switch (mode) {
            case 0: {
                host.currentMode = "personal";
                host.populateList("personal");
                host.selectTab(label);
                break;
            }
            default: {
                host.currentMode = "official";
                host.populateList("official");
                host.selectTab(label);
                break;
            }
        }
    }
}
