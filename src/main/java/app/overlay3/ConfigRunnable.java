/*
 * Runs a deferred step for an OverlayCallback, chosen by kind: 0 refreshes the picker's bundle
 * list on its current tab and then announces the deletion, and other kinds send a fixed error text
 * to the owner.
 */
package app.overlay3;

import moe.heroman.eventtest.R;
import moe.heroman.eventtest.floatingservice.FloatingService;

public final class ConfigRunnable implements Runnable {
   public final int kind;
   public final OverlayCallback owner;

   public ConfigRunnable(OverlayCallback owner, int kind) {
      this.kind = kind;
      this.owner = owner;
   }

   public final void run() {
      switch(this.kind) {
      case 0:
         OverlayCallback callback = this.owner;
         BundlePickerView picker = callback.panel;
         picker.refreshBundleList(picker.currentTab);
         FloatingService.instance.dispatchToController(callback.panel.getContext().getString(R.string.deleted));
         return;
      case 1:
         // The owner's onMessage uses this text only when its own kind is 1; its other kinds show
         // a fixed failure string instead.
         this.owner.onMessage("Config not found");
         return;
      default:
         this.owner.onMessage("No bundle selected");
      }
   }
}
