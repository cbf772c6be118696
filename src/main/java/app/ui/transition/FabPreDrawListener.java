package app.ui.transition;

import android.view.View;
import android.view.ViewTreeObserver;

import app.widget.FabHost;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.transformation.ExpandableBehavior;

/**
 * One-shot pre-draw hook that re-applies the behavior's expanded state to the fab just before the
 * anchor view draws.
 */
public final class FabPreDrawListener implements ViewTreeObserver.OnPreDrawListener {
   public final ExpandableBehavior behavior;
   public final View anchorView;
   public final int expandedState;
   public final FabHost fab;

   public FabPreDrawListener(ExpandableBehavior behavior, View anchorView, int expandedState, FabHost fab) {
      this.behavior = behavior;
      this.anchorView = anchorView;
      this.expandedState = expandedState;
      this.fab = fab;
   }

   public final boolean onPreDraw() {
      // Unregister first, so that later frames never run this again.
      this.anchorView.getViewTreeObserver().removeOnPreDrawListener(this);
      ExpandableBehavior behavior = this.behavior;
      // The state may have changed between registration and this frame, so act only if it still
      // equals expandedState.
      if (behavior.a == this.expandedState) {
         behavior.r((View)this.fab, this.anchorView, ((FloatingActionButton)this.fab).o.a, false);
      }
      // Returning false cancels this draw pass, so the next frame draws with the updated state.
      return false;
   }
}
