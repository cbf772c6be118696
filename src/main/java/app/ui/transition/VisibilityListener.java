/*
 * Animator listener that swaps two views' visibility, acting at only one end of the animation:
 * when fadeIn is true it acts at start, showing fadeOutView and hiding fadeInView at zero alpha;
 * when false it acts at end, hiding fadeOutView and showing fadeInView at full alpha.
 */
package app.ui.transition;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

public final class VisibilityListener extends AnimatorListenerAdapter {
   public final boolean fadeIn;
   public final View fadeOutView;
   public final View fadeInView;

   public VisibilityListener(boolean fadeIn, View fadeOutView, View fadeInView) {
      this.fadeIn = fadeIn;
      this.fadeOutView = fadeOutView;
      this.fadeInView = fadeInView;
   }

   public final void onAnimationEnd(Animator animator) {
      if (!this.fadeIn) {
         this.fadeOutView.setVisibility(View.INVISIBLE);
         this.fadeInView.setAlpha(1.0F);
         this.fadeInView.setVisibility(View.VISIBLE);
      }
   }

   public final void onAnimationStart(Animator animator) {
      if (this.fadeIn) {
         this.fadeOutView.setVisibility(View.VISIBLE);
         this.fadeInView.setAlpha(0.0F);
         this.fadeInView.setVisibility(View.INVISIBLE);
      }
   }
}
