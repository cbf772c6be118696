/*
 * Defers an expandable behavior's state-change handling until just before the next frame is drawn.
 * The listener is built with the behavior, an anchor view, the state it expects and the expandable
 * widget. On the first pre-draw it unregisters itself and, if the state still matches, invokes the
 * behavior's hook for the widget and anchor.
 */
package app.ui.transition;

import android.view.View;
import android.view.ViewTreeObserver;

import com.google.android.material.expandable.ExpandableWidget;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.transformation.ExpandableBehavior;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public final class FabPreDrawListener implements ViewTreeObserver.OnPreDrawListener {
   public final ExpandableBehavior behavior;
   public final View anchorView;
   public final int expandedState;
   public final ExpandableWidget fab;

   public FabPreDrawListener(ExpandableBehavior behavior, View anchorView, int expandedState, ExpandableWidget fab) {
      this.behavior = behavior;
      this.anchorView = anchorView;
      this.expandedState = expandedState;
      this.fab = fab;
   }

   public final boolean onPreDraw() {
      // Unregistering first makes this run for one pre-draw only, even if the hook below throws.
      this.anchorView.getViewTreeObserver().removeOnPreDrawListener(this);
      ExpandableBehavior behavior = this.behavior;
      // The state may have changed between registration and this frame, so act only if it still
      // equals expandedState. The behavior keeps its state and its state-change hook non-public,
      // so both are reached by reflection.
      try {
         Field currentState = ExpandableBehavior.class.getDeclaredField("currentState");
         currentState.setAccessible(true);
         if (currentState.getInt(behavior) == this.expandedState) {
            Method onExpandedStateChange = ExpandableBehavior.class.getDeclaredMethod(
                  "onExpandedStateChange", View.class, View.class, boolean.class, boolean.class);
            onExpandedStateChange.setAccessible(true);
            // fab must be a FloatingActionButton or the cast throws; its isExpanded value is
            // passed through, and the last flag is always false.
            onExpandedStateChange.invoke(behavior, (View)this.fab, this.anchorView, ((FloatingActionButton)this.fab).isExpanded(), false);
         }
      } catch (ReflectiveOperationException e) {
         throw new IllegalStateException(e);
      }
      // Returning false cancels the current drawing pass.
      return false;
   }
}
