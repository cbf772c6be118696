package app.settings2;

import android.widget.TextView;

import app.bridge.EventDispatcher;

/**
 * KeyCaptureTask — stores the key (or scroll code 512/513) captured for a key picker of a
 * SettingsPanelView, shows it, and ends the capture.
 */
public final class KeyCaptureTask implements Runnable {
    public final SettingsPanelView panel;
    public final int index;
    public final int keyCode;

    /** source 0 is a key press, 1 a scroll; both are stored alike. */
    public KeyCaptureTask(SettingsPanelView panel, int index, int keyCode, int source) {
        this.panel = panel;
        this.index = index;
        this.keyCode = keyCode;
    }

    @Override
    public void run() {
        panel.storeValue(index, keyCode);
        TextView[] views = {panel.firstValueView, panel.secondValueView, panel.thirdValueView,
                panel.fourthValueView, panel.styleValue};
        if (index >= 0 && index < views.length) {
            panel.applyOptionStyle(views[index], keyCode);
        }
        panel.selectedIndex = -1;
        EventDispatcher.getInstance().unregister(panel);
        panel.removeOverlay();
        panel.notifyChanged();
    }
}
