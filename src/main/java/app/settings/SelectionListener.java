/*
 * Receives the zero-based position of the segment picked in a choice row.
 */
package app.settings;

public interface SelectionListener {
    void onSelected(int index);
}
