/*
 * Event with type tag 5 holding six ints fixed at construction, plus two helpers that scale a
 * value by a ratio of those fields. Each helper widens to long before multiplying so the product
 * cannot overflow int, and returns 0 when its divisor field is zero or negative.
 */
package app.ui;

public final class TouchEvent extends Event {
   public final int top;
   public final int width;
   public final int height;
   public final int refWidth;
   public final int refHeight;
   public final int left;

   public TouchEvent(int top, int width, int height, int refWidth, int refHeight, int left) {
      type = 5;
      this.top = top;
      this.width = width;
      this.height = height;
      this.refWidth = refWidth;
      this.refHeight = refHeight;
      this.left = left;
   }

   public final int scaleWidth(int value) {
      int refHeight = this.refHeight;
      if (refHeight <= 0) {
         return 0;
      } else {
         // Example: height 1080, refHeight 720 and value 100 give 108000 / 720 = 150; the long
         // quotient truncates toward zero before the cast back to int.
         return (int)((long)this.height * value / refHeight);
      }
   }

   public final int scaleHeight(int value) {
      int left = this.left;
      if (left <= 0) {
         return 0;
      } else {
         // Same pattern with refWidth over left: refWidth 1920, left 1280 and value 10 give 15.
         return (int)((long)this.refWidth * value / left);
      }
   }
}
