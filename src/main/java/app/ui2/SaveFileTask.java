/*
 * Saves recognition entries by serializing them, committing the bytes through
 * NativeAuth.commitRecognition, and posting the outcome to the owner's mainHandler so the callback
 * runs on that handler's thread. Kind 0 expects a RecognitionConfigManager with a ResultListener.
 * Any other kind expects a GeneralRecognitionConfigManager with a ConfigLoadCallback2. The two
 * paths differ only in these types, in the serializer, and in the tasks posted.
 */
package app.ui2;

import android.os.Handler;

import java.util.ArrayList;

import app.overlay3.ConfigLoadCallback2;
import app.overlay3.GeneralRecognitionConfigManager;
import app.settings3.UiTask;
import moe.heroman.eventtest.auth.NativeAuth;

/**
 * Saves recognition entries through {@link NativeAuth} and posts the outcome
 * to the owner's handler.
 */
public final class SaveFileTask implements Runnable {

    /**
     * Must match kind, because the manager supplies the handler and the static serializer used.
     */
    public final Object owner;
    public final ArrayList entries;
    public final String fileName;
    public final String key;
    public final String secret;
    /**
     * One timestamp fills all three time arguments of the commit.
     */
    public final long time;
    public final Object callback;
    public final int kind;

    public SaveFileTask(Object owner, ArrayList entries, String fileName, String key, String secret, long time, Object callback, int kind) {
        this.owner = owner;
        this.entries = entries;
        this.fileName = fileName;
        this.key = key;
        this.secret = secret;
        this.time = time;
        this.callback = callback;
        this.kind = kind;
    }

    @Override
    public void run() {
        switch (kind) {
            case 0: {
                RecognitionConfigManager mgr = (RecognitionConfigManager) owner;
                ResultListener callback = (ResultListener) this.callback;
                Handler h = mgr.mainHandler;
                byte[] blob = RecognitionConfigManager.serializeNodes(entries);
                String tid = fileName;
                String name = key;
                String user = secret;
                long ts = time;
                // A nonzero result counts as failure; only zero leads to the success dispatch.
                int res = NativeAuth.commitRecognition(blob, tid, name, user, false, ts, ts, ts, 1);
                if (res != 0) {
                    // The failure text passes through resolveOverride before it reaches the
                    // listener.
                    h.post(new MainThreadTask(callback, 6,
                        RecognitionConfigManager.resolveOverride("Save failed")));
                } else {
                    // On success, the same id, name, timestamp and user go to a ResultDispatcher
                    // along with the listener.
                    h.post(new ResultDispatcher(mgr, tid, name, ts, user, callback, 0));
                }
                break;
            }
            default: {
                GeneralRecognitionConfigManager mgr = (GeneralRecognitionConfigManager) owner;
                ConfigLoadCallback2 callback = (ConfigLoadCallback2) this.callback;
                Handler h = mgr.mainHandler;
                byte[] blob = GeneralRecognitionConfigManager.encodeNodes(entries);
                String tid = fileName;
                String name = key;
                String user = secret;
                long ts = time;
                int res = NativeAuth.commitRecognition(blob, tid, name, user, false, ts, ts, ts, 1);
                if (res != 0) {
                    h.post(new UiTask(callback, 23,
                        GeneralRecognitionConfigManager.resolveId("Save failed")));
                } else {
                    h.post(new ResultDispatcher(mgr, tid, name, ts, user, callback, 2));
                }
                break;
            }
        }
    }
}
