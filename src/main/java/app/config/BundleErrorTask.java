package app.config;

public final class BundleErrorTask implements Runnable {
   public final int mode;
   public final ConfigListener listener;

   public BundleErrorTask(ConfigListener listener, int mode) {
      this.mode = mode;
      this.listener = listener;
   }

   @Override
   public final void run() {
      // Mode 0 reports no bundle; every other mode reports a permission error.
      switch (this.mode) {
         case 0:
            this.listener.onMessage("No bundle selected");
            break;
         default:
            this.listener.onMessage("Permission denied");
      }
   }
}
