package collection.linked;

import java.util.Iterator;

/**
 * Iterator over a doubly-linked node chain.
 *
 * <p>This iterator extends {@link NodeListener}, so it can:
 * <ul>
 *     <li>continue iteration even if the current node is removed</li>
 *     <li>recover the correct next node when removals happen during traversal</li>
 * </ul>
 *
 * <p>The direction flag selects whether traversal follows {@link Node#next} or {@link Node#prev}.
 */
public final class NodeIterator extends NodeListener implements Iterator {

    /** The node that will be returned by the next call to {@link #next()}. */
    public Node next;

    /**
     * Last node of traversal.
     *
     * <p>Iteration stops after this node has been returned.
     */
    public Node tail;

    /**
     * Creates an iterator over a node chain.
     *
     * @param head first node to iterate
     * @param tail last node to iterate (inclusive)
     * @param direction traversal direction (0 = along next links, otherwise along prev links)
     */
    public NodeIterator(Node head, Node tail, int direction) {
        this.direction = direction;

        // Tail defines where iteration must stop
        this.tail = tail;

        // First element to return
        this.next = head;
    }

    /**
     * Callback invoked when a node is removed from the linked structure.
     *
     * <p>This ensures the iterator remains consistent even if elements are removed
     * during traversal.
     */
    @Override
    public final void onNodeRemoved(Node removedNode) {

        // If the removed node is the iteration end marker
        if (this.tail == removedNode) {
            // If it is also the next node to be returned, invalidate iteration
            if (removedNode == this.next) {
                // The removed node is both the last one allowed and the one about to be returned,
                // so nothing is left. Clearing tail as well keeps the checks below from firing.
                this.next = null;
                this.tail = null;
            }
        }

        // If the removed node is the active tail pointer, move tail back toward the start of traversal
        if (this.tail == removedNode) {
            // For forward traversal the new end is the removed node's predecessor. This relies on
            // the removed node's links still being intact when the callback runs.
            this.tail = (direction == 0) ? this.tail.prev : this.tail.next;
        }

        // If the next node to return has been removed, recompute it
        if (this.next == removedNode) {
            // Skip past the removed node while its links are still set. If it was also the end
            // marker, or no end remains, iteration is finished.
            this.next = (this.next == this.tail || this.tail == null) ? null : stepNode(this.next);
        }
    }

    /**
     * Returns the next node in traversal according to configured direction.
     */
    public final Node stepNode(Node current) {
        // direction 0 follows next links; any other value follows prev links.
        return (direction == 0) ? current.next : current.prev;
    }

    /**
     * Returns whether there is a next node available.
     */
    @Override
    public final boolean hasNext() {
        // The cursor is null only after the end node has been returned or the range was emptied by
        // removals.
        return next != null;
    }

    /**
     * Returns the next node in the chain.
     *
     * <p>Note: returns the {@link Node} itself (not unwrapped value).
     *
     * @return next node or null if traversal ended
     */
    @Override
    public final Object next() {

        // Store current node to return
        final Node result = next;

        // Advance cursor
        next = (next == tail || tail == null)
                ? null
                : stepNode(next);

        // The Node itself is returned, not its value. Call only after hasNext() is true.
        return result;
    }

    /** Traversal direction flag (0 = forward, otherwise backward). */
    public final int direction;
}
