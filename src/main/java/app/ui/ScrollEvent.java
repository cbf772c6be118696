/*
 * Event with type tag 4 that carries a single int value.
 */
package app.ui;

public final class ScrollEvent extends Event {
   public final int value;

   public ScrollEvent(int value) {
      type = 4;
      this.value = value;
   }
}
