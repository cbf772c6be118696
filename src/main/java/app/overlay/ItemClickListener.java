/*
 * Handles clicks on a saved-profile item in a FloatingPanel, choosing one of three paths by
 * actionType. Values 0 and 1 close the popup layer and request a download of the item with mode 1
 * or 2. Any other value, for example 2, starts a checked lookup through MappingConfigManager whose
 * result goes to a ResultPanelCallback with code 1.
 */
package app.overlay;

import android.os.Handler;

import app.ui2.AuthRunnable;

public final class ItemClickListener implements android.view.View.OnClickListener {
    public final int actionType;
    public final app.overlay.FloatingPanel panel;
    public final app.overlay.SavedProfile item;

    public ItemClickListener(app.overlay.FloatingPanel panel, app.overlay.SavedProfile item, int actionType) {
        this.actionType = actionType;
        this.panel = panel;
        this.item = item;
    }

    @Override
    public void onClick(android.view.View v) {
        switch (this.actionType) {
            case 0:
                this.panel.removeOverlay(this.panel.popupLayer);
                this.panel.requestDownload(this.item, 1);
                return;
            case 1:
                this.panel.removeOverlay(this.panel.popupLayer);
                this.panel.requestDownload(this.item, 2);
                return;
            default: {
                MappingConfigManager loader = MappingConfigManager.getInstance();
                String guid = this.item.guid;
                ResultPanelCallback callback = new ResultPanelCallback(this.panel, 1);
                Handler mainHandler = loader.mainHandler;
                // If there is no bundleId, or the item's guid matches no stored config, a
                // ValidationMessageTask with code 0 or 1 is posted to the main handler and no
                // background work starts. Otherwise an AuthRunnable with code 3 runs on the
                // loader's executor, with the bundleId as its token.
                if (loader.bundleId == null) {
                    mainHandler.post(new ValidationMessageTask(callback, 0));
                } else {
                    app.overlay.SavedProfile profile = loader.findConfig(guid);
                    if (profile == null) {
                        mainHandler.post(new ValidationMessageTask(callback, 1));
                    } else {
                        String token = loader.bundleId;
                        loader.executor.execute(new AuthRunnable(loader, token, guid, callback, profile, 3));
                    }
                }
            }
        }
    }
}
