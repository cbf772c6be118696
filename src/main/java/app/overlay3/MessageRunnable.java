/*
 * Delivers a stored message to a ConfigCallback's onMessage when run; kind 0 calls it directly,
 * while every other kind first checks the target for null and does nothing if it is missing.
 */
package app.overlay3;

public final class MessageRunnable implements Runnable {
   public final int kind;
   public final ConfigCallback target;
   public final String message;

   public MessageRunnable(ConfigCallback target, String message, int kind) {
      this.kind = kind;
      this.target = target;
      this.message = message;
   }

   public final void run() {
      switch(this.kind) {
      case 0:
         this.target.onMessage(this.message);
         return;
      default:
         ConfigCallback callback = this.target;
         if (callback != null) {
            callback.onMessage(this.message);
         }
      }
   }
}
