package app.config;

import app.core.LayoutBehavior;
import app.ui2.AuthRunnable;
import android.os.Handler;
import android.util.Log;
import eventauth.JsonValue;
import moe.heroman.eventtest.auth.NativeAuth;

/**
 * Mode 0 loads and parses on the calling thread and posts results to mainHandler. Mode 1 is the
 * posted error continuation.
 */
public final class ConfigLoadTask implements Runnable {
   public final int mode;
   public final RCConfigManager owner;
   public final String serverId;
   public final String bundleId;
   public final ExportCallback callback;

   public ConfigLoadTask(RCConfigManager owner, String serverId, String bundleId, ExportCallback callback) {
      this.mode = 0;
      this.owner = owner;
      this.serverId = serverId;
      this.bundleId = bundleId;
      this.callback = callback;
   }

   public ConfigLoadTask(RCConfigManager owner, String serverId, String bundleId, String errorMsg, ExportCallback callback) {
      this.mode = 1;
      this.owner = owner;
      this.serverId = serverId;
      this.bundleId = bundleId;
      this.callback = callback;
   }

   @Override
   public final void run() {
      switch (this.mode) {
         case 0:
            RCConfigManager mgr = this.owner;
            Handler handler = mgr.mainHandler;
            String accountId = this.serverId;
            String bundleName = this.bundleId;
            long handle = NativeAuth.getPattern(accountId, bundleName);
            ExportCallback cb = this.callback;
            // A zero handle means nothing was opened, so only the error is posted and no cleanup
            // is needed.
            if (handle == 0L) {
               String errorMsg = RCConfigManager.resolveError("Failed to load config");
               ConfigLoadTask errTask = new ConfigLoadTask(mgr, accountId, bundleName, errorMsg, cb);
               handler.post(errTask);
            } else {
               try {
                  byte[] data = NativeAuth.getConfigSealed(16, handle);
                  byte[] result = data;
                  if (data == null) {
                     result = null;
                     data = null;
                  }

                  if (result != null) {
                     RemoteConfig cfg = null;
                     // Empty data still yields a default config; missing data is refused below.
                     if (result != null && result.length != 0) {
                        try {
                           JsonValue parsed = LayoutBehavior.readTag(result);
                           JsonValue root;
                           // Only a root of type 5 is parsed. Any other type falls back to
                           // defaults.
                           if (parsed != null && parsed.type == 5) {
                              root = parsed;
                           } else {
                              root = null;
                           }

                           if (root == null) {
                              cfg = new RemoteConfig();
                           } else {
                              cfg = RemoteConfig.parse(root);
                           }
                        } catch (Exception e) {
                           // A parse failure is logged and replaced with defaults, so the caller
                           // always receives a config.
                           Log.e("RCConfigManager", "Failed to parse RCConfig", e);
                           cfg = new RemoteConfig();
                        }
                     } else {
                        cfg = new RemoteConfig();
                     }

                     AuthRunnable authRun = new AuthRunnable(mgr, accountId, bundleName, cb, cfg, 11);
                     handler.post(authRun);
                  } else {
                     ConfigLoadTask errTask = new ConfigLoadTask(mgr, accountId, bundleName, "Permission denied", cb);
                     handler.post(errTask);
                  }
               } finally {
                  // Runs on every path once a nonzero handle exists.
                  NativeAuth.releaseConfig(handle);
               }
            }
            break;
         default:
            // Fires only if the user and active config are unchanged since the load began, so
            // stale results are dropped.
            if (this.serverId.equals(this.owner.userId) && this.bundleId.equals(this.owner.activeConfigId)) {
               this.callback.onStart();
            }
      }
   }
}
