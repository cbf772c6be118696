/*
 * Event that sets the inherited type tag to 3 and carries two ints fixed at construction.
 */
package app.ui;

public final class IntPair extends Event {
   public final int first;
   public final int second;

   public IntPair(int first, int second) {
      type = 3;
      this.first = first;
      this.second = second;
   }
}
