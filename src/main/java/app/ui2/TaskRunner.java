/*
 * A Runnable that carries one of four config jobs, chosen by kind, with an untyped target,
 * arguments and callback that are cast inside run. Kinds 0 and 2 switch a manager's active config
 * after checking that the requested ids are still current, and cancel otherwise. Kind 1, and every
 * kind above 2, serialize a pattern, encode sensitivity and scopes, commit them through
 * NativeAuth, and post the outcome to the manager's main handler, so callbacks run on that
 * handler's thread. Each kind needs matching argument types, or run throws ClassCastException.
 */
package app.ui2;

import android.os.Handler;

import app.config.ConfigErrorTask;
import app.config.LoadCallback;
import app.config.RCConfigManager;
import app.config.RemoteConfig;
import app.config.StringCallbackTask;

import app.overlay3.BundleItem;
import app.overlay3.ConfigApplyRunnable;
import app.overlay3.ConfigCallback;
import app.overlay3.ErrorReportRunnable;
import app.overlay3.GeneralPatternConfigManager;
import app.overlay3.GeneralRecognitionConfigManager;
import app.overlay3.MessageRunnable2;
import app.overlay3.PatternCallback;
import app.overlay3.PatternSnapshot;

import moe.heroman.eventtest.auth.NativeAuth;
import moe.heroman.eventtest.auth.PatternToken;

import settings.SensitivitySettings;

public final class TaskRunner implements Runnable {
   public final int kind;
   public final Object target;
   public final Object arg1;
   public final Object arg2;
   public final Object callback;
   public final int flag;

   /**
    * The two constructors differ only in parameter order and in typing arg1 and arg2 as String;
    * both fill the same six fields.
    */
   public TaskRunner(Object target, String arg1, String arg2, int flag, Object callback, int kind) {
      this.kind = kind;
      this.target = target;
      this.arg1 = arg1;
      this.arg2 = arg2;
      this.flag = flag;
      this.callback = callback;
   }

   public TaskRunner(Object target, Object arg1, Object arg2, Object callback, int flag, int kind) {
      this.kind = kind;
      this.target = target;
      this.arg1 = arg1;
      this.arg2 = arg2;
      this.callback = callback;
      this.flag = flag;
   }

   @Override
   public final void run() {
      switch (kind) {
         case 0: {
            RecognitionConfigManager manager = (RecognitionConfigManager)target;
            String configId = (String)arg1;
            String selectedId = (String)arg2;
            ConfigCallback switchCallback = (ConfigCallback)callback;
            // A switch whose ids are no longer current is cancelled.
            if (!configId.equals(manager.configId) || !selectedId.equals(manager.selectedId)) {
               switchCallback.onCancelled();
               return;
            }

            // A matching entry takes flag as its new sort order before activation; if no entry is
            // found, this step is skipped and activation still goes ahead.
            CloudConfig entry = manager.findConfig(selectedId);
            if (entry != null) {
               System.currentTimeMillis();
               entry.sortOrder = flag;
            }

            manager.setActiveConfig(selectedId, switchCallback);
            return;
         }
         case 1: {
            GeneralPatternConfigManager manager = (GeneralPatternConfigManager)target;
            PatternSnapshot snapshot = (PatternSnapshot)arg1;
            SensitivitySettings settings = (SensitivitySettings)arg2;
            PatternCallback patternCallback = (PatternCallback)callback;
            // Results go to the main handler rather than being called directly, so callbacks never
            // run on the thread that executes this runnable.
            Handler handler = manager.mainHandler;
            byte[] pattern = GeneralPatternConfigManager.serializePattern(settings);
            // Each step runs only if the one before it gave non-null, so the first null stops the
            // chain and ends in the error report with code 4.
            byte[] recoil = pattern != null ? RCConfigManager.encodeFloat(snapshot.sensitivity) : null;
            byte[] scopes = recoil != null ? RCConfigManager.serializeScopes(snapshot.scopes) : null;
            if (pattern != null && recoil != null && scopes != null) {
               long now = System.currentTimeMillis();
               String configGuid = snapshot.configGuid;
               String configName = snapshot.configName;
               String userId = snapshot.userId;
               boolean isOfficial = snapshot.isOfficial;
               long timestamp = snapshot.timestamp;
               int flag = this.flag;
               // A non-zero result from commitPattern is treated as a save failure. now is passed
               // twice, in two timestamp positions, next to the snapshot's own timestamp.
               if (NativeAuth.commitPattern(pattern, recoil, scopes, configGuid, configName, userId, isOfficial, timestamp, now, now, flag) != 0) {
                  String message = GeneralPatternConfigManager.resolveName("Save failed");
                  handler.post(new MessageRunnable2(patternCallback, message, 1));
               } else {
                  // On success the pattern is activated to get a token, which ConfigApplyRunnable
                  // then applies together with the snapshot and the encoded data; this call passes
                  // 0 as its last argument, where the default case passes 1.
                  PatternToken token = NativeAuth.activatePattern(snapshot.userId, snapshot.configGuid);
                  handler.post(new ConfigApplyRunnable(manager, snapshot, flag, token, recoil, scopes, patternCallback, 0));
               }
            } else {
               handler.post(new ErrorReportRunnable(patternCallback, 4));
            }

            return;
         }
         case 2: {
            GeneralRecognitionConfigManager manager = (GeneralRecognitionConfigManager)target;
            String userId = (String)arg1;
            String configGuid = (String)arg2;
            ConfigCallback configCallback = (ConfigCallback)callback;
            // Same staleness check as kind 0, made against the general manager's user id and
            // active config guid.
            if (!userId.equals(manager.userId) || !configGuid.equals(manager.activeConfigGuid)) {
               configCallback.onCancelled();
               return;
            }

            BundleItem item = manager.findByGuid(configGuid);
            if (item != null) {
               System.currentTimeMillis();
               item.sortIndex = flag;
            }

            manager.setActiveConfig(configGuid, configCallback);
            return;
         }
         // Mirrors kind 1 for RCConfigManager: it serializes a RemoteConfig instead of sensitivity
         // settings and reports through the LoadCallback task types.
         default: {
            RCConfigManager manager = (RCConfigManager)target;
            PatternSnapshot snapshot = (PatternSnapshot)arg1;
            RemoteConfig config = (RemoteConfig)arg2;
            LoadCallback loadCallback = (LoadCallback)callback;
            Handler handler = manager.mainHandler;
            byte[] pattern = RCConfigManager.serializeConfig(config);
            byte[] recoil = pattern != null ? RCConfigManager.encodeFloat(snapshot.sensitivity) : null;
            byte[] scopes = recoil != null ? RCConfigManager.serializeScopes(snapshot.scopes) : null;
            if (pattern != null && recoil != null && scopes != null) {
               long now = System.currentTimeMillis();
               String configGuid = snapshot.configGuid;
               String configName = snapshot.configName;
               String userId = snapshot.userId;
               boolean isOfficial = snapshot.isOfficial;
               long timestamp = snapshot.timestamp;
               int flag = this.flag;
               if (NativeAuth.commitPattern(pattern, recoil, scopes, configGuid, configName, userId, isOfficial, timestamp, now, now, flag) != 0) {
                  String message = RCConfigManager.resolveError("Save failed");
                  handler.post(new StringCallbackTask(loadCallback, message, 1));
               } else {
                  PatternToken token = NativeAuth.activatePattern(snapshot.userId, snapshot.configGuid);
                  handler.post(new ConfigApplyRunnable(manager, snapshot, flag, token, recoil, scopes, loadCallback, 1));
               }
            } else {
               handler.post(new ConfigErrorTask(loadCallback, 4));
            }

            return;
         }
      }
   }
}
