/*
 * Defers a ConfigCallback result: kind 0 reports completion through onDone, and any other kind
 * reports the fixed text "No bundle selected" through onMessage.
 */
package app.overlay3;

public final class ErrorRunnable implements Runnable {
   public final int kind;
   public final ConfigCallback target;

   public ErrorRunnable(ConfigCallback target, int kind) {
      this.kind = kind;
      this.target = target;
   }

   public final void run() {
      switch(this.kind) {
      case 0:
         this.target.onDone();
         return;
      default:
         this.target.onMessage("No bundle selected");
      }
   }
}
