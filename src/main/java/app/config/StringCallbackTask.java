package app.config;

public final class StringCallbackTask implements Runnable {
   public final int mode;
   public final LoadCallback listener;
   public final String message;

   public StringCallbackTask(LoadCallback listener, String message, int mode) {
      this.mode = mode;
      this.listener = listener;
      this.message = message;
   }

   @Override
   public final void run() {
      switch (this.mode) {
         case 0:
            // Only mode 0 checks for a null listener. The other modes call it directly.
            if (this.listener != null) this.listener.onMessage(this.message);
            break;
         default:
            this.listener.onMessage(this.message);
      }
   }
}
