package app.config;

import app.ui2.ResultViewCallback;

public final class CallbackTask implements Runnable {
   public final int mode;
   public final ResultViewCallback listener;
   public final String message;

   public CallbackTask(ResultViewCallback listener, String message, int mode) {
      this.mode = mode;
      this.listener = listener;
      this.message = message;
   }

   @Override
   public final void run() {
      // Both branches deliver the same message.
      switch (this.mode) {
         case 0:
            this.listener.onMessage(this.message);
            break;
         default:
            this.listener.onMessage(this.message);
      }
   }
}
