/*
 * Draws a list of circular DPadButton nodes and lets the user select, drag and resize them by
 * touch. On touch-down, onTouchEvent hit-tests either a resize handle of the selected node or a
 * node body; move events then resize or drag that node, and up or cancel ends the gesture. select
 * keeps the nodes' selected flags and the listener's enabled state in step with selectedIndex.
 * onDraw paints circles and labels, plus four handles on the selected node.
 */
package app.overlay3;

import android.content.Context;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.View;

import app.recoil.DirectionNudger;
import app.ui2.NodeChangeListener;
import app.util.ColorUtil;
import java.util.ArrayList;
import java.util.List;

public final class NodeGraphView extends View {
   /**
    * Holds DPadButton instances in drawing order; later entries are drawn on top and are
    * hit-tested first.
    */
   public final ArrayList nodes = new ArrayList();
   public OnNodeSelectionListener selectionListener;
   /**
    * Index into nodes of the selected node, or -1 for none.
    */
   public int selectedIndex = -1;
   /**
    * True from a touch-down on a node body until the next up or cancel; move events only
    * reposition the node while it is set.
    */
   public boolean dragging = false;
   /**
    * Touch point minus node center at touch-down, so a drag keeps the grabbed point under the
    * finger.
    */
   public float dragOffsetX;
   public float dragOffsetY;
   public final float hitRadius;

   /**
    * The previous index is range-checked before the old node is deselected. The listener must be a
    * DirectionNudger; its selection view is enabled exactly when the new index is non-negative.
    */
   public final void select(int index) {
      int previous = this.selectedIndex;
      int count = this.nodes.size();
      boolean hasSelection = false;
      if (previous >= 0 && previous < count) {
         ((DPadButton)this.nodes.get(this.selectedIndex)).setSelected(false);
      }

      this.selectedIndex = index;
      if (index >= 0 && index < this.nodes.size()) {
         ((DPadButton)this.nodes.get(this.selectedIndex)).setSelected(true);
      }

      OnNodeSelectionListener listener = this.selectionListener;
      if (listener != null) {
         // The D-pad is enabled for any non-negative index, even one past the end of the
         // list.
         if (this.selectedIndex >= 0) {
            hasSelection = true;
         }

         ((DirectionNudger)listener).view.selection.setEnabled(hasSelection);
      }

   }

   public NodeGraphView(Context context) {
      super(context);
      // 40 times the display density in pixels; at a density of 2.0 this is 80 px.
      this.hitRadius = 40.0F * this.getResources().getDisplayMetrics().density;
      this.setWillNotDraw(false);
   }

   /**
    * A null or empty list is ignored and the current nodes stay. Replacing the nodes resets the
    * selection and notifies the listener.
    */
   public void setNodes(List<DPadButton> list) {
      if (list != null && !list.isEmpty()) {
         this.select(-1);
         this.nodes.clear();
         this.nodes.addAll(list);
         this.selectedIndex = -1;
         this.invalidate();
      }
   }

   public void setOnNodeChangeListener(NodeChangeListener listener) {
   }

   public void setOnNodeSelectionListener(OnNodeSelectionListener listener) {
      this.selectionListener = listener;
   }

   public List<DPadButton> getNodes() {
      // Returns a new list, so callers cannot reorder this view's nodes, but the DPadButton
      // objects themselves are shared.
      return new ArrayList<>(this.nodes);
   }

   @Override
   public final void onDraw(Canvas canvas) {
      super.onDraw(canvas);

      for(int i = 0; i < this.nodes.size(); ++i) {
         DPadButton node = (DPadButton)this.nodes.get(i);
         // Each frame re-syncs every node's selected flag with selectedIndex before drawing, so
         // the handles below follow the index.
         node.setSelected(i == this.selectedIndex);
         canvas.drawCircle(node.centerX, node.centerY, node.radius, node.fillPaint);
         canvas.drawCircle(node.centerX, node.centerY, node.radius, node.outlinePaint);
         float textX = node.centerX;
         float textY = node.centerY;
         // The label's baseline sits 7 px below the center.
         canvas.drawText(node.label, textX, textY + 7.0F, node.textPaint);
         if (node.selected) {
            // Resize handles: top, bottom, left, right
            float[] handles = new float[]{node.centerX, node.centerY - node.radius, node.centerX, node.centerY + node.radius, node.centerX - node.radius, node.centerY, node.centerX + node.radius, node.centerY};

            // handles holds four x, y pairs, so j steps by 2; each handle is a 12 px circle drawn
            // with the fill and border paints.
            for(int j = 0; j < 8; j += 2) {
               float handleX = handles[j];
               float handleY = handles[j + 1];
               canvas.drawCircle(handleX, handleY, 12.0F, node.iconPaint);
               canvas.drawCircle(handleX, handleY, 12.0F, node.borderPaint);
            }
         }
      }

   }

   @Override
   public final boolean onTouchEvent(MotionEvent event) {
      float x = event.getX();
      float y = event.getY();
      int action = event.getActionMasked();
      int index;
      // Action codes follow MotionEvent: 0 down, 1 up, 2 move, 3 cancel.
      if (action != 0) {
         DPadButton node;
         if (action == 1 || action == 3) {
            // Up or cancel ends both drag and resize but keeps the selection.
            this.dragging = false;
            index = this.selectedIndex;
            if (index >= 0) {
               node = (DPadButton)this.nodes.get(index);
               node.pressed = false;
               node.state = 0;
            }

            this.invalidate();
            return true;
         }

         if (action == 2) {
            index = this.selectedIndex;
            if (index >= 0) {
               node = (DPadButton)this.nodes.get(index);
               // A pressed node is being resized, which takes precedence over dragging.
               if (node.pressed) {
                  if (node.pressed) {
                     int handle = node.state;
                     if (handle != 0) {
                        // Resize from the grabbed handle, keeping a minimum radius
                        switch(ColorUtil.ordinal(handle)) {
                        case 0:
                           // The radius becomes the finger's distance from the center along the
                           // handle's axis, floored at 25 px; for example, center y 300 and finger
                           // y 220 gives radius 80.
                           node.radius = Math.max(node.centerY - y, 25.0F);
                           break;
                        case 1:
                           node.radius = Math.max(y - node.centerY, 25.0F);
                           break;
                        case 2:
                           node.radius = Math.max(node.centerX - x, 25.0F);
                           break;
                        case 3:
                           node.radius = Math.max(x - node.centerX, 25.0F);
                        }
                     }
                  }

                  this.invalidate();
                  return true;
               }

               if (this.dragging) {
                  // Example: center (100, 100) grabbed at (110, 95) gives offset (10, -5); moving
                  // to (200, 200) targets (190, 205).
                  float targetX = x - this.dragOffsetX;
                  float targetY = y - this.dragOffsetY;
                  int width = this.getWidth();
                  int height = this.getHeight();
                  // With width 300 and radius 40, the center x is clamped to 40..260.
                  float radius = node.radius;
                  // Keep the whole circle inside the view
                  node.centerX = Math.max(radius, Math.min((float)width - radius, targetX));
                  node.centerY = Math.max(radius, Math.min((float)height - node.radius, targetY));
                  this.invalidate();
                  return true;
               }
            }

            return super.onTouchEvent(event);
         }

         return super.onTouchEvent(event);
      }

      // Searches from the last node to the first, so the topmost drawn node wins when circles
      // overlap.
      for(index = this.nodes.size() - 1; index >= 0; --index) {
         DPadButton node = (DPadButton)this.nodes.get(index);
         float nodeX = node.centerX;
         float nodeY = node.centerY;
         float radius = node.radius;
         if (index == this.selectedIndex) {
            // 1..4 = top, bottom, left, right resize handle; 0 = none
            int handle;
            handleHit: {
               if (node.selected) {
                  // A handle is hit when the touch lies within 24 px of it on both axes, a 48 px
                  // square; handles are tried top, bottom, left, right, and the first match wins.
                  if (Math.abs(x - nodeX) < 24.0F && Math.abs(y - (node.centerY - node.radius)) < 24.0F) {
                     handle = 1;
                     break handleHit;
                  }

                  if (Math.abs(x - node.centerX) < 24.0F && Math.abs(y - (node.centerY + node.radius)) < 24.0F) {
                     handle = 2;
                     break handleHit;
                  }

                  if (Math.abs(x - (node.centerX - node.radius)) < 24.0F && Math.abs(y - node.centerY) < 24.0F) {
                     handle = 3;
                     break handleHit;
                  }

                  if (Math.abs(x - (node.centerX + node.radius)) < 24.0F && Math.abs(y - node.centerY) < 24.0F) {
                     handle = 4;
                     break handleHit;
                  }
               }

               handle = 0;
            }

            if (handle != 0) {
               // Grabbing a handle arms resizing without changing the selection or setting
               // dragging.
               node.pressed = true;
               node.state = handle;
               return true;
            }
         }

         // A body is hit within the larger of its radius and hitRadius; for example, radius 30
         // with hitRadius 80 accepts touches up to 80 px from the center.
         float reach = Math.max(radius, this.hitRadius);
         float dx = x - nodeX;
         float dy = y - nodeY;
         if (Math.hypot((double)dx, (double)dy) <= (double)reach) {
            this.select(index);
            this.dragging = true;
            this.dragOffsetX = dx;
            this.dragOffsetY = dy;
            this.invalidate();
            return true;
         }
      }

      // A touch-down on empty space clears the selection.
      this.select(-1);
      this.invalidate();
      return true;
   }
}
