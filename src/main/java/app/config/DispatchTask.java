package app.config;

import app.recoil.EventMessage;
import app.ui2.DispatchHolder;
import app.ui2.ResultViewCallback;

public final class DispatchTask implements Runnable {
   public final int mode;
   public final Object target;
   public final Object argument;

   public DispatchTask(Object target, int mode, Object argument) {
      this.mode = mode;
      this.target = target;
      this.argument = argument;
   }

   @Override
   public final void run() {
      // target and argument must match the mode. Mode 0 needs a ResultViewCallback, mode 1 a
      // DispatchHolder, and other modes an RCConfigManager with a LoadCallback or null.
      switch (this.mode) {
         case 0:
            ((ResultViewCallback)this.target).onMessage((String)this.argument);
            break;
         case 1:
            ((DispatchHolder)this.target).onMessage((String)this.argument);
            break;
         default:
            RCConfigManager manager = (RCConfigManager)this.target;
            LoadCallback callback = (LoadCallback)this.argument;
            // A staged edit is committed while the user, configs and active id still hold their old
            // values.
            manager.commitPending(new EventMessage(13));
            manager.userId = null;
            manager.configs.clear();
            manager.activeConfigId = null;
            manager.clearActive();
            if (callback != null) {
               callback.onDone();
            }
      }
   }
}
