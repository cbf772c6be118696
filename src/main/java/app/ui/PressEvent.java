/*
 * Event with type tag 2 holding a level, an offset and an active flag; the constructor takes
 * offset before active.
 */
package app.ui;

public final class PressEvent extends Event {
   public final int level;
   public final boolean active;
   public final int offset;

   public PressEvent(int level, int offset, boolean active) {
      type = 2;
      this.level = level;
      this.active = active;
      this.offset = offset;
   }
}
