/*
 * Handles taps on a profile entry in ConfigPanelView, choosing one of three outcomes by the action
 * code given at construction. Codes 0 and 1 close the popup and apply the profile with mode 1 or
 * 2. Any other code starts a lookup through RCConfigManager whose result is handed to a
 * ResultViewCallback on the panel.
 */
package app.ui2;

import android.os.Handler;
import android.view.View;

import app.config.NoBundleTask;
import app.config.RCConfigManager;

public final class ProfileClickListener implements View.OnClickListener {
    public final int action;

    public final ConfigPanelView target;
    public final SensitivityProfile profile;

    public ProfileClickListener(ConfigPanelView target, SensitivityProfile profile, int action) {
        this.action = action;
        this.target = target;
        this.profile = profile;
    }

    @Override
    public final void onClick(View v) {
        switch (this.action) {
            case 0:
                target.removePopup(target.popupLayer);
                target.applyBundle(profile, 1);
                return;
            case 1:
                target.removePopup(target.popupLayer);
                target.applyBundle(profile, 2);
                return;
            default:
                RCConfigManager mgr = RCConfigManager.getInstance();
                String guid = profile.guid;
                ResultViewCallback callback = new ResultViewCallback(target, 1);
                Handler handler = mgr.mainHandler;
                // With no userId, or when the guid is not found, a NoBundleTask carrying 0 or 1 is
                // posted to the main handler instead of running the background task.
                if (mgr.userId == null) {
                    handler.post(new NoBundleTask(callback, 0));
                } else {
                    SensitivityProfile found = mgr.findConfig(guid);
                    if (found == null) {
                        handler.post(new NoBundleTask(callback, 1));
                    } else {
                        String userId = mgr.userId;
                        mgr.executor.execute(new AuthRunnable(mgr, userId, guid, callback, found, 12));
                    }
                }
                // The popup is closed right away, before the queued work reports back.
                target.removePopup(target.popupLayer);
        }
    }
}
