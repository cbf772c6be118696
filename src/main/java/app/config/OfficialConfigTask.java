package app.config;

import app.ui2.ResultViewCallback;

public final class OfficialConfigTask implements Runnable {
   public final int mode;
   public final ResultViewCallback listener;

   public OfficialConfigTask(ResultViewCallback listener, int mode) {
      this.mode = mode;
      this.listener = listener;
   }

   @Override
   public final void run() {
      // Mode 0 reports no bundle; any other mode reports a missing or official config.
      switch (this.mode) {
         case 0:
            this.listener.onMessage("No bundle selected");
            break;
         default:
            this.listener.onMessage("Config not found or is official");
      }
   }
}
