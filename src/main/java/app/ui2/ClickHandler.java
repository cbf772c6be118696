/*
 * One click listener for a config dialog, with its behaviour chosen by a kind code given at
 * construction. Kinds 0, 1, 3 and 4, and any kind above 5, close the dialog's popup. Kind 2 turns
 * on the loading state and starts a recognition run under a unique default name, with results
 * returned through a DialogCallback. Kind 5 removes the personal button and unregisters the
 * recognition config overlay.
 */
package app.ui2;

import android.view.View;

import app.overlay2.OverlayType;
import app.overlay2.OverlayWindowManager;

import moe.heroman.eventtest.App;
import moe.heroman.eventtest.R;

public final class ClickHandler implements View.OnClickListener {
   public final ConfigDialog owner;
   public final int kind;

   public ClickHandler(ConfigDialog owner, int kind) {
      this.kind = kind;
      this.owner = owner;
   }

   @Override
   public final void onClick(View v) {
      switch (kind) {
         case 0:
            owner.removePopup(owner.popupOverlay);
            return;
         case 1:
            owner.removePopup(owner.popupOverlay);
            return;
         case 2:
            owner.setLoading(true);
            RecognitionConfigManager manager = RecognitionConfigManager.getInstance();
            DialogCallback dialogCallback = new DialogCallback(owner, 2);
            manager.runRecognition(manager.uniqueName(App.context.getString(R.string.recognition_default_name)), dialogCallback);
            return;
         case 3:
            owner.removePopup(owner.popupOverlay);
            return;
         case 4:
            owner.removePopup(owner.popupOverlay);
            return;
         case 5:
            // The button is removed and its field cleared only while it still sits in the right
            // pane; otherwise the field keeps its reference.
            if (owner.personalButton != null) {
               if (owner.personalButton.getParent() == owner.rightPane) {
                  owner.rightPane.removeView(owner.personalButton);
                  owner.personalButton = null;
               }
            }

            OverlayWindowManager.getInstance().unregisterOverlay(OverlayType.PUBG_RECOGNITION_CONFIG);
            return;
      }

      owner.removePopup(owner.popupOverlay);
   }
}
