/*
 * Runs share work on one background thread and hands results back on the main thread. A lazily
 * created static instance owns the worker executor and a Handler on the main Looper. exportShare
 * and fetchShare queue tasks on the worker, and those tasks post their outcomes through
 * mainHandler; dispatchImportResult posts an import result directly.
 */
package app.net;

import app.bridge.ViewManagerDelegate;
import app.ui.UiUtils;
import app.ui2.BackgroundTask;
import app.ui2.MainThreadTask;
import app.util.ColorUtil;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import moe.heroman.eventtest.auth.NativeAuth;

public final class ShareManager {
   public static ShareManager instance;
   /**
    * One worker thread, so queued share tasks run one at a time in submission order.
    */
   public final ExecutorService executor = Executors.newSingleThreadExecutor();
   public final Handler mainHandler = new Handler(Looper.getMainLooper());

   // a share code has 22 characters and starts with a known type prefix
   public static boolean isValidShareCode(String shareCode) {
      boolean valid;
      label26: {
         if (shareCode.length() == 22) {
            int length = shareCode.length();
            byte code = 2;
            if (length >= 2) {
               // The prefix is lowercased, so "Rc" gives 1 and passes; "rl" keeps the initial 2
               // and passes; any other prefix gives -1 and fails.
               String prefix = shareCode.substring(0, 2).toLowerCase();
               switch (prefix) {
                  case "mp":
                     code = 0;
                     break;
                  case "rc":
                     code = 1;
                     break;
                  case "rl":
                     break;
                  default:
                     code = -1;
               }

               switch (code) {
                  case 0:
                  case 1:
                  case 2:
                     valid = true;
                     break label26;
                  default:
               }
            }
         }

         valid = false;
      }

      return valid;
   }

   /**
    * Synchronized so two threads calling at once cannot each build an instance.
    */
   public static synchronized ShareManager getInstance() {
      if (instance == null) {
         instance = new ShareManager();
      }

      return instance;
   }

   public final void exportShare(String shareCode, ViewManagerDelegate importHandler) {
      this.executor.execute(new BackgroundTask(this, importHandler, shareCode, 6));
   }

   public final void fetchShare(int type, String shareCode, String configKey, int mode, ShareCallback listener) {
      // configKey becomes the task's key and shareCode its token; ShareTask calls the listener on
      // the main thread.
      this.executor.execute(new ShareTask(this, type, configKey, shareCode, listener, mode));
   }

   public final void dispatchImportResult(NativeAuth.ShareImportResult result, ViewManagerDelegate importHandler) {
      String type = result.configType;
      int[] kinds = ColorUtil.values(3);
      int len = kinds.length;

      int kind = 0;
      // The first kind whose name equals configType wins; with no match kind stays 0.
      for(int i = 0; i < len; ++i) {
         int k = kinds[i];
         if (UiUtils.kindName(k).equals(type)) {
            kind = k;
            break;
         }
      }

      this.mainHandler.post(new MainThreadTask(importHandler, kind, result));
   }
}
