/*
 * Runnable that builds a new list entry from label, detail and timestamp and hands it to a
 * callback, for one of three manager types chosen by kind. The entry joins the manager's configs
 * only when tag equals the manager's current id. A result whose tag names a bundle or user that is
 * no longer current still reaches the callback but is not added to the current list.
 */
package app.ui2;

import app.overlay.MappingConfigManager;
import app.overlay.ProfileCallback;
import app.overlay.SavedProfile;
import app.overlay3.BundleItem;
import app.overlay3.ConfigLoadCallback2;
import app.overlay3.GeneralRecognitionConfigManager;

public final class ResultDispatcher implements Runnable {
    public final int kind;
    /**
     * Owner and target must match kind. Kind 0 needs a RecognitionConfigManager with a
     * ResultListener, 1 a MappingConfigManager with a ProfileCallback, and any other value a
     * GeneralRecognitionConfigManager with a ConfigLoadCallback2. A mismatch fails with
     * ClassCastException in run.
     */
    public final Object owner;
    public final String label;
    public final String detail;
    public final long timestamp;
    public final String tag;
    public final Object target;

    public ResultDispatcher(Object owner, String label, String detail, long timestamp, String tag, Object target, int kind) {
        this.kind = kind;
        this.owner = owner;
        this.label = label;
        this.detail = detail;
        this.timestamp = timestamp;
        this.tag = tag;
        this.target = target;
    }

    // The two leading ints are ignored; this form always dispatches a saved profile.
    public ResultDispatcher(int unusedFirst, int unusedSecond, long timestamp, ProfileCallback callback, MappingConfigManager manager, String label, String detail, String tag) {
        this(manager, label, detail, timestamp, tag, callback, 1);
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0: {
                RecognitionConfigManager m = (RecognitionConfigManager) owner;
                ResultListener cb = (ResultListener) target;
                CloudConfig ch = new CloudConfig(label, detail, false, timestamp);
                ch.sortOrder = 1;
                // tag must be non-null because equals is called on it; the callback below runs
                // whether or not the entry was added.
                if (tag.equals(m.configId)) {
                    m.configs.add(ch);
                }
                cb.onResult(ch);
                return;
            }
            case 1: {
                MappingConfigManager m = (MappingConfigManager) owner;
                ProfileCallback cb = (ProfileCallback) target;
                SavedProfile p = new SavedProfile();
                p.guid = label;
                p.name = detail;
                p.official = false;
                p.createdAt = timestamp;
                p.version = 1;
                if (tag.equals(m.bundleId)) {
                    m.configs.add(p);
                }
                cb.onProfile(p);
                return;
            }
            default: {
                GeneralRecognitionConfigManager m = (GeneralRecognitionConfigManager) owner;
                ConfigLoadCallback2 cb = (ConfigLoadCallback2) target;
                BundleItem r = new BundleItem(label, detail, false, timestamp);
                r.sortIndex = 1;
                if (tag.equals(m.userId)) {
                    m.configs.add(r);
                }
                cb.onLoaded(r);
                return;
            }
        }
    }
}
