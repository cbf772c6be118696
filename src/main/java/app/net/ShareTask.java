/*
 * Worker-thread job that calls NativeAuth and posts each outcome to the main thread. The
 * constructor used sets kind. For a ShareManager, run loads a config by share type and reads its
 * flag, then reports an error, posts a TaskRunnable, or creates a share. For a
 * MappingConfigManager, it loads a mapping, builds actions from its sealed data, scales them and
 * posts the list. owner and callback are stored as Object and cast back in run according to kind.
 */
package app.net;

import app.action.BaseAction;
import app.action.ConfigRegistry;
import app.overlay.MappingConfigManager;
import app.overlay2.OverlayErrorHandler;
import app.ui.UiUtils;
import app.ui2.TaskRunnable;
import app.ui2.MainThreadTask;
import app.core.LayoutBehavior;
import app.util.ColorUtil;
import app.layout.EdgeInsetsHelper;
import eventauth.JsonValue;

import android.os.Handler;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import moe.heroman.eventtest.auth.NativeAuth;

public final class ShareTask implements Runnable {
   public final int kind;
   public final Object owner;
   public final int shareType;
   public final String key;
   public final String token;
   public final Object callback;
   public final int mode;

   public ShareTask(ShareManager manager, int type, String key, String token, ShareCallback callback, int mode) {
      this.kind = 0;
      this.owner = manager;
      this.shareType = type;
      this.key = key;
      this.token = token;
      this.callback = callback;
      this.mode = mode;
   }

   /**
    * In this mode shareType and mode hold localSlot and positionY, and run passes both to
    * scaleNodes.
    */
   public ShareTask(MappingConfigManager manager, String key, String tag, OverlayErrorHandler callback, int localSlot, int positionY) {
      this.kind = 1;
      this.owner = manager;
      this.key = key;
      this.token = tag;
      this.callback = callback;
      this.shareType = localSlot;
      this.mode = positionY;
   }

   public void run() {
      switch (this.kind) {
         case 0:
            ShareManager manager = (ShareManager)this.owner;
            ShareCallback callback = (ShareCallback)this.callback;
            Handler mainHandler = manager.mainHandler;
            int shareType = this.shareType;
            int ordinal = ColorUtil.ordinal(shareType);
            String mimeType = this.key;
            String fileName = this.token;
            Boolean enabled = null;
            long config;
            // the config is loaded by share type; unknown types leave it unloaded
            if (ordinal == 0) {
               config = NativeAuth.getMapping(mimeType, fileName);
            } else if (ordinal == 1) {
               config = NativeAuth.getRecognition(mimeType, fileName);
            } else if (ordinal == 2) {
               config = NativeAuth.getPattern(mimeType, fileName);
            } else {
               config = 0L;
            }

            // A nonzero handle is released in finally even if the read throws, so it is freed
            // exactly once; a zero handle leaves enabled null.
            if (config != 0L) {
               try {
                  enabled = NativeAuth.getConfigBool(config);
               } finally {
                  NativeAuth.releaseConfig(config);
               }
            }

            // Null means the config did not load or getConfigBool returned null; the last error
            // text is fetched on this thread before any other native call.
            if (enabled == null) {
               String message = NativeAuth.getLastErrorMessage();
               mainHandler.post(new StringCallbackTask(callback, message, 0));
               return;
            }

            if (enabled) {
               mainHandler.post(new TaskRunnable(10, callback));
               return;
            }

            String kindName = UiUtils.kindName(shareType);
            int modeValue = this.mode;
            String shareMode;
            // mode must be 1 ("single") or 2 ("multiple"); any other value throws a
            // NullPointerException here, and nothing is posted.
            if (modeValue != 1) {
               if (modeValue == 2) {
                  shareMode = "multiple";
               } else {
                  throw null;
               }
            } else {
               shareMode = "single";
            }

            NativeAuth.ShareCreateResult result = NativeAuth.createShare(kindName, fileName, mimeType, shareMode);
            if (result == null) {
               String errorMessage = NativeAuth.getLastErrorMessage();
               // Error code -8 swaps the native text for a fixed hint string; every other code
               // passes the native message through.
               String message = NativeAuth.getLastError() == -8
                  ? "请先打开该配置一次再尝试分享"
                  : errorMessage;
               mainHandler.post(new StringCallbackTask(callback, message, 1));
               return;
            }

            // On success the ShareCreateResult itself is handed to the callback.
            mainHandler.post(new MainThreadTask(callback, 10, result));
            break;
         default:
            MappingConfigManager configManager = (MappingConfigManager)this.owner;
            OverlayErrorHandler errorHandler = (OverlayErrorHandler)this.callback;
            Handler handler = configManager.mainHandler;
            // key and token name the mapping; a zero handle means it did not load.
            long loaded = NativeAuth.getMapping(this.key, this.token);
            if (loaded == 0L) {
               String message = MappingConfigManager.resolveBundleName("Failed to load config");
               handler.post(new MainThreadTask(errorHandler, 14, message));
               return;
            } else {
               byte[] data;
               int wifiOnly;
               int useMobileData;
               try {
                  // All three values are read before the handle is released in finally; nothing
                  // reads the handle afterwards.
                  data = NativeAuth.getConfigSealed(11, loaded);
                  wifiOnly = NativeAuth.getConfigInt(9, loaded);
                  useMobileData = NativeAuth.getConfigInt(10, loaded);
               } finally {
                  NativeAuth.releaseConfig(loaded);
               }

               List items = new ArrayList();
               // Null or empty data skips parsing, which leaves an empty list that is still scaled
               // and posted.
               if (data != null && data.length != 0) {
                  try {
                     for (JsonValue tag : LayoutBehavior.readTagList(data)) {
                        BaseAction item = ConfigRegistry.getInstance().createItem(tag);
                        // Tags for which createItem returns null are dropped.
                        if (item != null) {
                           items.add(item);
                        }
                     }
                  } catch (Exception e) {
                     // A parse failure is logged and not rethrown; items built before it stay in
                     // the list and are still posted.
                     Log.e("MappingConfigManager", "Failed to parse mapping nodes", e);
                  }
               }

               // The two config ints, plus the slot and position from the constructor, drive the
               // scaling, which runs on this worker thread before the post.
               EdgeInsetsHelper.scaleNodes(items, wifiOnly, useMobileData, this.shareType, this.mode);
               handler.post(new MainThreadTask(items, 15, errorHandler));
               return;
            }
      }
   }
}
