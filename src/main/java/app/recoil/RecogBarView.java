package app.recoil;

import android.content.Context;

import java.util.ArrayList;

import app.overlay.HudBarView;

/**
 * RecogBarView — the general recoil plugin's HUD bar: the status label and, with showConditions,
 * the shortcut text; the active config's name; whether recognition and the recoil switch are on;
 * and the live recoil value. A double tap goes to the double-click listener (ClickActionHandler).
 */
public final class RecogBarView extends HudBarView {
    public String text;
    public String shortcut;
    public String configName;
    public boolean showConditions = true;
    public boolean recognitionEnabled;
    public boolean recoilManuallyEnabled;

    public RecogBarView(Context context) {
        super(context);
    }

    public void setOnDoubleClickListener(ClickActionHandler listener) {
        doubleTapAction = listener::onDoubleClick;
    }

    public void setRecognitionEnabled(boolean enabled) {
        recognitionEnabled = enabled;
        postInvalidate();
    }

    public void setRecoilManuallyEnabled(boolean enabled) {
        recoilManuallyEnabled = enabled;
        postInvalidate();
    }

    public void setConfigName(String name) {
        configName = name;
        requestLayout();
        invalidate();
    }

    @Override
    protected String[] lines() {
        ArrayList<String> lines = new ArrayList<>();
        lines.add((recoilManuallyEnabled ? "\u25cf " : "\u25cb ") + (text != null ? text : "")
                + String.format(" %.1f", recoilValue));
        if (showConditions && shortcut != null) {
            lines.add((recognitionEnabled ? "" : "\u2715 ") + shortcut);
        }
        if (configName != null) {
            lines.add(configName);
        }
        return lines.toArray(new String[0]);
    }
}
