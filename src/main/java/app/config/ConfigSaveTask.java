package app.config;

import app.settings3.UiTask;
import app.ui2.SensitivityProfile;
import android.os.Handler;
import java.util.HashMap;
import moe.heroman.eventtest.auth.NativeAuth;

/**
 * Mode 0 serializes and stores a new preset on the calling thread. Mode 1 is the posted step that
 * builds the in-memory profile.
 */
public final class ConfigSaveTask implements Runnable {
   public final int mode;
   public final RCConfigManager owner;
   public final String serverId;
   public final String bundleId;
   public final long timestamp;
   public final HashMap properties;
   public final String currentId;
   public final ConfigListener callback;

   public ConfigSaveTask(RCConfigManager owner, String serverId, String bundleId, long timestamp, HashMap properties, String currentId, ConfigListener callback) {
      this.mode = 1;
      this.owner = owner;
      this.serverId = serverId;
      this.bundleId = bundleId;
      this.timestamp = timestamp;
      this.properties = properties;
      this.currentId = currentId;
      this.callback = callback;
   }

   public ConfigSaveTask(RCConfigManager owner, String serverId, HashMap properties, ConfigListener callback, String bundleId, String currentId, long timestamp) {
      this.mode = 0;
      this.owner = owner;
      this.serverId = serverId;
      this.properties = properties;
      this.callback = callback;
      this.bundleId = bundleId;
      this.currentId = currentId;
      this.timestamp = timestamp;
   }

   @Override
   public final void run() {
      switch (this.mode) {
         case 0:
            RCConfigManager mgr = this.owner;
            Handler handler = mgr.mainHandler;
            // The stored preset always starts from a default config and a 1.0 multiplier; only the
            // scope values come from the caller.
            byte[] cfgBytes = RCConfigManager.serializeConfig(new RemoteConfig());
            byte[] scalarBytes = null;
            if (cfgBytes != null) {
               scalarBytes = RCConfigManager.encodeFloat(1.0F);
            }

            HashMap props = this.properties;
            byte[] sphrBytes = null;
            // Each step runs only if the previous one produced bytes. Any null ends in the
            // permission error below.
            if (scalarBytes != null) {
               sphrBytes = RCConfigManager.serializeScopes(props);
            }

            ConfigListener cb = this.callback;
            if (cfgBytes != null && scalarBytes != null && sphrBytes != null) {
               String accountId = this.serverId;
               String bundleName = this.bundleId;
               String cur = this.currentId;
               long ts = this.timestamp;
               int rc = NativeAuth.commitPattern(cfgBytes, scalarBytes, sphrBytes, bundleName, cur, accountId, false, ts, ts, ts, 1);
               // Any nonzero return code is treated as a failed save.
               if (rc != 0) {
                  String errMsg = RCConfigManager.resolveError("Save failed");
                  UiTask errTask = new UiTask(cb, 29, errMsg);
                  handler.post(errTask);
               } else {
                  // The continuation's fields shift: serverId holds bundleName, bundleId holds
                  // cur, and currentId holds accountId.
                  ConfigSaveTask cont = new ConfigSaveTask(mgr, bundleName, cur, ts, props, accountId, cb);
                  handler.post(cont);
               }
            } else {
               BundleErrorTask err = new BundleErrorTask(cb, 1);
               handler.post(err);
            }
            break;
         default:
            SensitivityProfile preset = new SensitivityProfile();
            preset.guid = this.serverId;
            preset.name = this.bundleId;
            preset.official = false;
            preset.createdAt = this.timestamp;
            preset.intensityMultiplier = 1.0F;
            preset.scopeSensitivities = new HashMap(this.properties);
            preset.index = 1;
            // The profile joins the list only if the same user is still signed in. The callback
            // receives it either way.
            if (this.currentId.equals(this.owner.userId)) {
               this.owner.configs.add(preset);
            }

            this.callback.onLoaded(preset);
      }
   }
}
