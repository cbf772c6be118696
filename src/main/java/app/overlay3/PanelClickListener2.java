/*
 * Handles clicks in the bundle picker, with mode choosing the action. Modes 0 to 3 and the default
 * close the current overlay layer; they serve the cancel buttons of the rename (0), share (1),
 * import (2) and delete (6) dialogs and the share result's close button (3). Mode 4 removes the
 * floating button container and unregisters the general recognition overlay, and mode 5 starts
 * creating a new config.
 */
package app.overlay3;

import android.view.View;

import app.overlay2.OverlayType;
import app.overlay2.OverlayWindowManager;
import moe.heroman.eventtest.App;
import moe.heroman.eventtest.R;

public final class PanelClickListener2 implements View.OnClickListener {
   public final int mode;
   public final BundlePickerView panel;

   public PanelClickListener2(BundlePickerView panel, int mode) {
      this.mode = mode;
      this.panel = panel;
   }

   @Override
   public final void onClick(View view) {
      BundlePickerView picker;
      switch(this.mode) {
      case 0:
         picker = this.panel;
         picker.removeOverlay(picker.overlayLayer);
         return;
      case 1:
         picker = this.panel;
         picker.removeOverlay(picker.overlayLayer);
         return;
      case 2:
         picker = this.panel;
         picker.removeOverlay(picker.overlayLayer);
         return;
      case 3:
         picker = this.panel;
         picker.removeOverlay(picker.overlayLayer);
         return;
      case 4:
         picker = this.panel;
         // The container is removed only while it is still a child of the detail pane, and the
         // field is cleared so a repeat click skips this step.
         if (picker.fabContainer != null && picker.fabContainer.getParent() == picker.detailPane) {
            picker.detailPane.removeView(picker.fabContainer);
            picker.fabContainer = null;
         }

         OverlayWindowManager.getInstance().unregisterOverlay(OverlayType.GENERAL_RECOGNITION_CONFIG);
         return;
      case 5:
         picker = this.panel;
         picker.setLoadingVisible(true);
         GeneralRecognitionConfigManager manager = GeneralRecognitionConfigManager.getInstance();
         // Kind 2 makes OverlayCallback report a failure with the create-failed text and post a
         // DispatchRunnable.
         OverlayCallback callback = new OverlayCallback(picker, 2);
         manager.createConfig(manager.uniqueName(App.appContext.getString(R.string.general_recognition_default_name)), callback);
         return;
      default:
         picker = this.panel;
         picker.removeOverlay(picker.overlayLayer);
      }
   }
}
