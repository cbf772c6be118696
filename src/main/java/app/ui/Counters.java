/*
 * Plain mutable holder for top, left, padding and a timestamp, with no behaviour.
 */
package app.ui;

public final class Counters {
   public int top;
   public int left;
   public int padding;
   public long timestamp;
}
