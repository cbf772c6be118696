/*
 * Reports one of three fixed status texts to a TaskHolder when run: kind 0 for a missing bundle or
 * active config, 1 for a missing config, and any other kind for no selected bundle.
 */
package app.overlay3;

import app.task.TaskHolder;

public final class StatusRunnable implements Runnable {
   public final int kind;
   public final TaskHolder target;

   public StatusRunnable(TaskHolder target, int kind) {
      this.kind = kind;
      this.target = target;
   }

   public final void run() {
      switch(this.kind) {
      case 0:
         this.target.onMessage("No bundle or active config");
         return;
      case 1:
         this.target.onMessage("Config not found");
         return;
      default:
         this.target.onMessage("No bundle selected");
      }
   }
}
