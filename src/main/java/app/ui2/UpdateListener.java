/*
 * Reacts to each session record by refreshing the component it was built for, chosen by kind. Five
 * kinds compare the record's expiry with a timestamp stored on their owner. When it differs, they
 * store it and re-select the owner's active config. Kind 1 instead reschedules or stops the
 * floating service's work, depending on whether the license session reports support.
 */
package app.ui2;

import android.provider.Settings;

import app.config.RCConfigManager;
import app.overlay.MappingConfigManager;
import app.overlay3.GeneralPatternConfigManager;
import app.overlay3.GeneralRecognitionConfigManager;
import app.bundle.BundleRegistry;
import eventauth.RecordListener;
import eventauth.SessionRecord;
import moe.heroman.eventtest.auth.LicenseSessionService;
import moe.heroman.eventtest.floatingservice.FloatingService;

public final class UpdateListener implements RecordListener {
    public final int kind;
    /**
     * Its type must match kind: 0 RecognitionConfigManager, 1 FloatingService, 2
     * MappingConfigManager, 3 BundleRegistry, 4 GeneralPatternConfigManager, 5
     * GeneralRecognitionConfigManager, anything else RCConfigManager.
     */
    public final Object owner;

    public UpdateListener(int kind, Object owner) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final void onRecord(SessionRecord rec) {
        switch (kind) {
            case 0: {
                long newExpiry = rec.expiry;
                RecognitionConfigManager m = (RecognitionConfigManager) owner;
                // A repeated record with the same expiry is ignored. For example, with 0 stored
                // and a record of 5000, lastUpdated becomes 5000 and the selected config is set
                // again; a second record with 5000 does nothing.
                if (newExpiry != m.lastUpdated) {
                    m.lastUpdated = newExpiry;
                    // Re-selection needs both ids; if either is null, only the timestamp is
                    // updated.
                    if (m.selectedId != null && m.configId != null) {
                        m.setActiveConfig(m.selectedId, null);
                    }
                }
                return;
            }
            case 1: {
                LicenseSessionService.getInstance();
                boolean supported = LicenseSessionService.isSupported();
                FloatingService fs = (FloatingService) owner;
                // When supported, the pending task is rescheduled only if the service is running,
                // input is not already grabbed and overlay permission is granted; any failed check
                // returns without touching the task.
                if (supported) {
                    if (!fs.running) {
                        return;
                    }
                    FloatingService fs2 = (FloatingService) owner;
                    if (fs2.controller != null && fs2.controller.inputGrabbed) {
                        return;
                    }
                    FloatingService fs3 = (FloatingService) owner;
                    if (!Settings.canDrawOverlays(fs3)) {
                        return;
                    }
                    FloatingService fs4 = (FloatingService) owner;
                    // Removing before posting means records arriving within 250 ms of each other
                    // push the run back instead of queueing several copies.
                    fs4.handler.removeCallbacks(fs4.pendingTask);
                    FloatingService fs5 = (FloatingService) owner;
                    fs5.handler.postDelayed(fs5.pendingTask, 250L);
                } else if (fs.controller != null && fs.controller.inputGrabbed) {
                    fs.handler.removeCallbacks(fs.pendingTask);
                    ((FloatingService) owner).controller.stopInput();
                }
                return;
            }
            case 2: {
                long newExpiry = rec.expiry;
                MappingConfigManager m = (MappingConfigManager) owner;
                if (newExpiry != m.lastSyncTime) {
                    m.lastSyncTime = newExpiry;
                    if (m.activeConfigId != null && m.bundleId != null) {
                        m.selectConfig(m.activeConfigId, null);
                    }
                }
                return;
            }
            case 3: {
                long newExpiry = rec.expiry;
                BundleRegistry r = (BundleRegistry) owner;
                if (newExpiry != r.expiry) {
                    r.expiry = newExpiry;
                    if (r.selectedName != null) {
                        // BundleRegistry reloads by its selected name alone; no second id is
                        // required.
                        r.reload(r.selectedName);
                    }
                }
                return;
            }
            case 4: {
                long newExpiry = rec.expiry;
                GeneralPatternConfigManager m = (GeneralPatternConfigManager) owner;
                if (newExpiry != m.lastSyncTime) {
                    m.lastSyncTime = newExpiry;
                    if (m.activeConfigId != null && m.currentUserId != null) {
                        m.setActiveConfig(m.activeConfigId, null);
                    }
                }
                return;
            }
            case 5: {
                long newExpiry = rec.expiry;
                GeneralRecognitionConfigManager m = (GeneralRecognitionConfigManager) owner;
                if (newExpiry != m.lastSyncTime) {
                    m.lastSyncTime = newExpiry;
                    if (m.activeConfigGuid != null && m.userId != null) {
                        m.setActiveConfig(m.activeConfigGuid, null);
                    }
                }
                return;
            }
            default: {
                long newExpiry = rec.expiry;
                RCConfigManager m = (RCConfigManager) owner;
                if (newExpiry != m.lastLoadTime) {
                    m.lastLoadTime = newExpiry;
                    if (m.activeConfigId != null && m.userId != null) {
                        m.setActiveConfig(m.activeConfigId, null);
                    }
                }
                return;
            }
        }
    }
}
