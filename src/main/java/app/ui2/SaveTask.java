/*
 * Saves a list of recognition nodes. run() encodes items to bytes and passes them, with the stored
 * credentials, host, flag, timestamp and slot, to NativeAuth.commitRecognition. It then posts the
 * outcome to the manager's mainHandler: an UpdateConfigTask on a zero result, an error-message
 * runnable to the callback otherwise. kind 0 pairs RecognitionConfigManager with MessageListener;
 * any other kind pairs GeneralRecognitionConfigManager with ConfigCallback.
 */
package app.ui2;

import android.os.Handler;

import java.util.ArrayList;

import app.overlay3.ConfigCallback;
import app.overlay3.GeneralRecognitionConfigManager;
import app.overlay3.MessageRunnable;
import moe.heroman.eventtest.auth.NativeAuth;

/**
 * Background save of recognition nodes through {@link NativeAuth}; the result
 * is posted back on the manager's handler. {@code kind} selects the manager type.
 */
public final class SaveTask implements Runnable {
    /**
     * Must match the runtime types of source and callback. A mismatch fails with
     * ClassCastException at the casts in run().
     */
    public final int kind;
    public final Object source;       // RecognitionConfigManager / GeneralRecognitionConfigManager
    /**
     * Raw list, passed unchanged to the chosen manager's encoder.
     */
    public final ArrayList items;
    public final String user;
    public final String secret;
    public final String host;
    public final boolean flag;
    /**
     * Forwarded as the timestamp argument. commitRecognition also receives the current time, read
     * inside run().
     */
    public final long timestamp;
    public final int slot;
    public final Object callback;     // MessageListener / ConfigCallback

    public SaveTask(Object source, ArrayList items, String user, String secret, String host,
             boolean flag, long timestamp, int slot, Object callback, int kind) {
        this.kind = kind;
        this.source = source;
        this.items = items;
        this.user = user;
        this.secret = secret;
        this.host = host;
        this.flag = flag;
        this.timestamp = timestamp;
        this.slot = slot;
        this.callback = callback;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0: {
                RecognitionConfigManager mgr = (RecognitionConfigManager) source;
                MessageListener cb = (MessageListener) callback;
                Handler mainHandler = mgr.mainHandler;
                // Read once, so both time arguments to commitRecognition get the same value.
                long now = System.currentTimeMillis();
                byte[] bytes = RecognitionConfigManager.serializeNodes(items);
                // Blocking call made on whatever thread executes run(). Only the posted runnables
                // run on mainHandler's thread.
                int r = NativeAuth.commitRecognition(bytes, user, secret, host, flag, timestamp, now, now, slot);
                // Only 0 counts as success. Every other value, positive or negative, takes the
                // same error path.
                if (r != 0) {
                    // The fixed text passes through resolveOverride before reaching the listener.
                    final String errMsg = RecognitionConfigManager.resolveOverride("Save failed");
                    mainHandler.post(new StringCallbackRunnable(cb, errMsg, 1));
                } else {
                    final RecognitionConfigManager commitManagerRef = mgr;
                    final String hostRef = host;
                    final String userRef = user;
                    final int slotRef = slot;
                    final MessageListener cbRef = cb;
                    // Mode 0 is used for this manager type; the general branch uses mode 2.
                    mainHandler.post(new UpdateConfigTask(commitManagerRef, hostRef, userRef, slotRef, cbRef, 0));
                }
                break;
            }
            default: {
                GeneralRecognitionConfigManager mgr = (GeneralRecognitionConfigManager) source;
                ConfigCallback cb = (ConfigCallback) callback;
                Handler mainHandler = mgr.mainHandler;
                long now = System.currentTimeMillis();
                // Uses a different encoder from kind 0 but the same commit call and arguments.
                byte[] bytes = GeneralRecognitionConfigManager.encodeNodes(items);
                int r = NativeAuth.commitRecognition(bytes, user, secret, host, flag, timestamp, now, now, slot);
                if (r != 0) {
                    final String errMsg = GeneralRecognitionConfigManager.resolveId("Save failed");
                    // MessageRunnable with mode 0 carries the error here, where kind 0 uses
                    // StringCallbackRunnable with mode 1.
                    mainHandler.post(new MessageRunnable(cb, errMsg, 0));
                } else {
                    final GeneralRecognitionConfigManager commitManagerRef = mgr;
                    final String hostRef = host;
                    final String userRef = user;
                    final int slotRef = slot;
                    final ConfigCallback cbRef = cb;
                    mainHandler.post(new UpdateConfigTask(commitManagerRef, hostRef, userRef, slotRef, cbRef, 2));
                }
                break;
            }
        }
    }
}
