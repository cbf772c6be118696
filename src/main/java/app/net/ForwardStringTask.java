/*
 * Runnable that holds a message and passes it to the ViewManagerDelegate's onMessage when run, so
 * it can be posted to another thread; every kind value takes the same path.
 */
package app.net;

import app.bridge.ViewManagerDelegate;

public final class ForwardStringTask implements Runnable {
   public final int kind;
   public final ViewManagerDelegate callback;
   public final String message;

   public ForwardStringTask(ViewManagerDelegate callback, String message, int kind) {
      this.kind = kind;
      this.callback = callback;
      this.message = message;
   }

   public void run() {
      switch (this.kind) {
         case 0:
            this.callback.onMessage(this.message);
            break;
         default:
            this.callback.onMessage(this.message);
      }
   }
}
