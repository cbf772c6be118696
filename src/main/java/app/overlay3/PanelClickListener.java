/*
 * Handles clicks for a BundlePickerView, with the action code deciding what happens to the given
 * BundleItem. Code 0 applies the bundle through GeneralRecognitionConfigManager, code 1 submits
 * request 1, and any other code submits request 2; each path removes the picker's overlayLayer.
 */
package app.overlay3;

import android.os.Handler;
import android.view.View;

import app.ui2.AuthRunnable;

public final class PanelClickListener implements View.OnClickListener {
    public final int action;
    public final BundlePickerView panel;

    public final BundleItem bundleRef;

    public PanelClickListener(BundlePickerView pickerPanel, BundleItem bundle, int index) {
        this.action = index;
        panel = pickerPanel;
        bundleRef = bundle;
    }

    @Override
    public final void onClick(View view) {
        switch (action) {
            case 0:
                BundlePickerView panel = this.panel;
                GeneralRecognitionConfigManager manager = GeneralRecognitionConfigManager.getInstance();
                String bundleId = bundleRef.guid;
                OverlayCallback callback = new OverlayCallback(panel, 0);
                Handler handler = manager.mainHandler;
                // Without a userId a ConfigRunnable with code 2 is posted to the main handler; an
                // unknown guid posts code 1; otherwise an AuthRunnable runs on the manager's
                // executor with the found item.
                if (manager.userId == null) {
                    handler.post(new ConfigRunnable(callback, 2));
                } else {
                    BundleItem item = manager.findByGuid(bundleId);
                    if (item == null) {
                        handler.post(new ConfigRunnable(callback, 1));
                    } else {
                        String userId = manager.userId;
                        manager.executor.execute(new AuthRunnable(manager, userId, bundleId, callback, item, 7));
                    }
                }

                // The overlay is removed right away, without waiting for the asynchronous result.
                panel.removeOverlay(panel.overlayLayer);
                return;
            case 1:
                panel = this.panel;
                panel.removeOverlay(panel.overlayLayer);
                panel.submitBundleRequest(bundleRef, 1);
                return;
            // Any action other than 0 or 1 behaves as request 2.
            default:
                panel = this.panel;
                panel.removeOverlay(panel.overlayLayer);
                panel.submitBundleRequest(bundleRef, 2);
        }
    }
}
