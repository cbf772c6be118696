/*
 * Runnable that holds a message and passes it to a ShareCallback's onMessage when run; ShareTask
 * posts it to the main thread, and every kind value behaves alike.
 */
package app.net;

public final class StringCallbackTask implements Runnable {
   public final int kind;
   public final ShareCallback callback;
   public final String message;

   public StringCallbackTask(ShareCallback callback, String message, int kind) {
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
