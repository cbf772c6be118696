/*
 * Animator listener with two modes chosen by the constructor. In mode 0, layerChanged is a fixed
 * flag: the view is shown at start when it is true and hidden at end when it is false. In mode 1
 * the listener puts the view on a hardware layer for the animation when needed, then restores full
 * alpha and the layer afterwards.
 */
package app.ui.transition;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.os.Build;
import android.view.View;

import androidx.core.view.ViewCompat;

public final class ViewLayerListener extends AnimatorListenerAdapter {
   public final int kind;
   public boolean layerChanged;
   public final View view;

   public ViewLayerListener(View view, boolean layerChanged) {
      this.kind = 0;
      this.layerChanged = layerChanged;
      this.view = view;
   }

   public ViewLayerListener(View view) {
      this.kind = 1;
      this.layerChanged = false;
      this.view = view;
   }

   public final void onAnimationEnd(Animator animator) {
      switch (this.kind) {
         case 0:
            if (!this.layerChanged) {
               this.view.setVisibility(View.INVISIBLE);
            }
            break;
         default:
            View target = this.view;
            // Transition alpha is public from API 29; before that plain alpha stands in for it.
            if (Build.VERSION.SDK_INT >= 29) {
               target.setTransitionAlpha(1.0F);
            } else {
               target.setAlpha(1.0F);
            }
            // Only a layer this listener added at start is removed, so a layer the view already
            // had stays.
            if (this.layerChanged) {
               target.setLayerType(View.LAYER_TYPE_NONE, null);
            }
      }
   }

   public final void onAnimationStart(Animator animator) {
      switch (this.kind) {
         case 0:
            if (this.layerChanged) {
               this.view.setVisibility(View.VISIBLE);
            }
            break;
         default:
            View target = this.view;
            // use a hardware layer while animating if the view has none yet
            if (ViewCompat.hasOverlappingRendering(target) && target.getLayerType() == 0) {
               this.layerChanged = true;
               target.setLayerType(View.LAYER_TYPE_HARDWARE, null);
            }
      }
   }
}
