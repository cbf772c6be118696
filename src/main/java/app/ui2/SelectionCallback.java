package app.ui2;

import android.os.Handler;
import android.os.Looper;

import app.config.LoadCallback;
import app.overlay.MessageCallback;
import app.overlay.SaveNodesCallback;
import app.overlay3.ConfigCallback;
import app.overlay3.PatternCallback;
import app.settings3.UiTask;

/**
 * SelectionCallback — the result of asking a config manager to switch to the config a panel row
 * was tapped for (kinds 0 ConfigPanelView, 1 ConfigDialog, 15 app.overlay.FloatingPanel, 2
 * FloatingPanelView, 3 BundlePickerView; data = the selected config), or of saving the mapping
 * nodes (kind 18, data = the SaveNodesCallback). Either way the panel's pending row is cleared and
 * its list rebuilt; a failure is shown first.
 */
public final class SelectionCallback implements LoadCallback, MessageCallback, ConfigCallback, PatternCallback {
    public final Object target;
    public final int kind;
    public final Object data;

    public SelectionCallback(Object target, int kind, Object data) {
        this.target = target;
        this.kind = kind;
        this.data = data;
    }

    @Override
    public final void onDone() {
        switch (kind) {
            case 2:
                new Handler(Looper.getMainLooper()).post(new UiTask(this, 10, data));
                break;
            case 3:
                new Handler(Looper.getMainLooper()).post(new UiTask(this, 13, data));
                break;
            case 18:
                break;
            default:
                refresh();
                break;
        }
    }

    @Override
    public final void onMessage(String message) {
        if (kind == 18) {
            ((SaveNodesCallback) data).onMessage(message);
            return;
        }
        ConfigPanelView.showToast(message);
        refresh();
    }

    /** Clears the pending row and rebuilds the list, which marks the active config. */
    private void refresh() {
        switch (kind) {
            case 0: {
                ConfigPanelView panel = (ConfigPanelView) target;
                panel.selectedItemLayout = null;
                panel.setMode(panel.tabMode);
                break;
            }
            case 1: {
                ConfigDialog panel = (ConfigDialog) target;
                panel.container = null;
                panel.populateList(panel.currentMode);
                break;
            }
            case 15: {
                app.overlay.FloatingPanel panel = (app.overlay.FloatingPanel) target;
                panel.placeholderLayout = null;
                panel.refreshList(panel.currentTab);
                break;
            }
            case 2: {
                app.overlay3.FloatingPanelView panel = (app.overlay3.FloatingPanelView) target;
                panel.placeholderLayout = null;
                panel.refreshBundleList(panel.selectedCategory);
                break;
            }
            default: {
                app.overlay3.BundlePickerView panel = (app.overlay3.BundlePickerView) target;
                panel.toolbarLayout = null;
                panel.refreshBundleList(panel.currentTab);
                break;
            }
        }
    }
}
