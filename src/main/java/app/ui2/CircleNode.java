/*
 * A circular editor node that stores its circle as the square bounding box inherited from
 * EditorNode, so centre and radius are always recomputed from x, y and width. Hit testing, drawing
 * and handle dragging all work from that box, and dragTo keeps width equal to height so the shape
 * stays a circle. Drawing fills with its own fill paint, strokes with the inherited border paint,
 * centres the label in white and then draws the handles.
 */
package app.ui2;

import android.graphics.Canvas;
import android.graphics.Paint;

import app.util.ColorUtil;

public final class CircleNode extends EditorNode {
   public final Paint fillPaint2 = new Paint(1);

   public CircleNode(AttachmentSlot slot, float centerX, float centerY, float radius) {
      // The base class takes a top-left corner and size rather than a centre: centre (100, 100)
      // with radius 40 gives x 60, y 60, and width and height 80.
      super(slot, centerX - radius, centerY - radius, radius * 2.0F, radius * 2.0F);
      this.fillPaint2.setStyle(Paint.Style.FILL);
      this.fillPaint2.setColor(2013265920);
   }

   @Override
   public final boolean containsPoint(float px, float py) {
      float centerX = this.x + this.width / 2.0F;
      float centerY = this.y + this.height / 2.0F;
      float radius = this.width / 2.0F;
      // Tests the point by squared distance, so no square root is needed, and points exactly on
      // the edge count as inside. The radius comes from width alone, which relies on width
      // equalling height.
      return (py - centerY) * (py - centerY) + (px - centerX) * (px - centerX) <= radius * radius;
   }

   @Override
   public final void draw(Canvas canvas) {
      float centerX = this.x + this.width / 2.0F;
      float centerY = this.y + this.height / 2.0F;
      float radius = this.width / 2.0F;
      canvas.drawCircle(centerX, centerY, radius, this.fillPaint2);
      canvas.drawCircle(centerX, centerY, radius, this.borderPaint);
      // A new text paint is allocated on every draw call.
      Paint textPaint = new Paint(1);
      textPaint.setColor(-1);
      textPaint.setTextSize(20.0F);
      textPaint.setTextAlign(Paint.Align.CENTER);
      // drawText places the text baseline at the given y, so the label is drawn 7 units below the
      // centre to sit around it vertically.
      canvas.drawText(this.label, centerX, centerY + 7.0F, textPaint);
      // Handles are drawn last so they appear over the circle and the label.
      this.drawHandles(canvas);
   }

   // Resizes the circle around its centre from the dragged handle, keeping a radius of at least 25.
   @Override
   public final void dragTo(float px, float py) {
      // Nothing happens unless a handle drag is in progress and activeHandle is non-zero.
      if (this.handleDragging && this.activeHandle != 0) {
         float centerX = this.x + this.width / 2.0F;
         float centerY = this.y + this.height / 2.0F;
         float half;
         // The centre is captured before any field changes, so every resize stays symmetric about
         // a fixed centre.
         switch (ColorUtil.ordinal(this.activeHandle)) {
            case 0:
               // Top handle: the radius is the distance from the centre up to the pointer, clamped
               // to at least 25. Example: centreY 200 and py 150 give half 50 and width 100, while
               // py 190 is clamped to 175 and gives half 25.
               half = centerY - Math.min(py, centerY - 25.0F);
               this.width = half * 2.0F;
               this.height = half * 2.0F;
               this.x = centerX - half;
               this.y = centerY - half;
               break;
            // The other three cases use the same rule toward the bottom, left and right edges.
            case 1:
               half = Math.max(py, centerY + 25.0F) - centerY;
               this.width = half * 2.0F;
               this.height = half * 2.0F;
               this.x = centerX - half;
               this.y = centerY - half;
               break;
            case 2:
               half = centerX - Math.min(px, centerX - 25.0F);
               this.width = half * 2.0F;
               this.height = half * 2.0F;
               this.x = centerX - half;
               this.y = centerY - half;
               break;
            case 3:
               half = Math.max(px, centerX + 25.0F) - centerX;
               this.width = half * 2.0F;
               this.height = half * 2.0F;
               this.x = centerX - half;
               this.y = centerY - half;
         }
      }

   }
}
