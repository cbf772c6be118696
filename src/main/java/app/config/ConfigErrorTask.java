package app.config;

public final class ConfigErrorTask implements Runnable {
   public final int mode;
   public final LoadCallback listener;

   public ConfigErrorTask(LoadCallback listener, int mode) {
      this.mode = mode;
      this.listener = listener;
   }

   @Override
   public final void run() {
      // Modes 1 and the default give the same text. Mode 5 reports completion instead of a
      // message.
      switch (this.mode) {
         case 0:
            this.listener.onMessage("No active server config");
            break;
         case 1:
            this.listener.onMessage("No bundle selected");
            break;
         case 2:
            this.listener.onMessage("Config not found");
            break;
         case 3:
            this.listener.onMessage("context shifted");
            break;
         case 4:
            this.listener.onMessage("Permission denied");
            break;
         case 5:
            this.listener.onDone();
            break;
         default:
            this.listener.onMessage("No bundle selected");
      }
   }
}
