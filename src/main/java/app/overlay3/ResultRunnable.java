/*
 * Forwards the stored message to an OverlayCallback's onMessage; both branches do the same thing,
 * so what the user sees depends on the target's own kind, not on this one.
 */
package app.overlay3;

public final class ResultRunnable implements Runnable {
   public final int kind;
   public final OverlayCallback target;
   public final String message;

   public ResultRunnable(OverlayCallback target, String message, int kind) {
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
         this.target.onMessage(this.message);
      }
   }
}
