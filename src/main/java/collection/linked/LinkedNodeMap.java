package collection.linked;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * Doubly-linked ordered map implemented as a node chain.
 *
 * <p>Supports:
 * <ul>
 *     <li>Node-based traversal via {@link NodeIterator}</li>
 *     <li>Safe structural modification with iterator tracking</li>
 * </ul>
 *
 * <p>Each element is a {@link Node} that is itself used as a {@code Map.Entry}.
 */
public class LinkedNodeMap implements Iterable {

    /** First node in the linked structure (null if empty). */
    public Node head;

    /**
     * Last node in the linked structure (null if empty).
     * Used as iteration boundary marker.
     */
    public Node tail;

    /**
     * Tracks active iterators so structural modifications
     * (removals) can notify them.
     *
     * <p>WeakHashMap ensures iterators do not prevent garbage collection
     * when no longer referenced.
     */
    public final WeakHashMap iterators = new WeakHashMap();

    /** Current number of elements in the map. */
    public int size = 0;

    /**
     * Finds the node matching the given key.
     *
     * @param key search key
     * @return matching node, or null if not found
     */
    public Node findNode(Object key) {

        // Traverse linked chain from head
        Node current = head;

        // Linear search (ordered map, no hashing)
        while (current != null) {

            // Compare key using equals
            if (current.key.equals(key)) {
                // Each stored key must be non-null, because equals is called on the stored key
                // rather than on the argument. The search is linear from head, O(n).
                return current;
            }

            // Move forward
            current = current.next;
        }

        return null;
    }

    /**
     * Removes a key from the map and also removes backing nodes 
     * from linked structure.
     *
     * @param key key to remove
     * @return removed value, or null if not found
     */
    public Object removeKey(Object key) {

        // Lookup target node
        final Node nodeToRemove = findNode(key);

        // A missing key and a key whose value is null both return null, so callers cannot tell
        // them apart.
        if (nodeToRemove == null) {
            return null;
        }

        // Bookkeeping
        this.size--;

        // Notify iterators BEFORE structural modification
        final WeakHashMap iteratorMap = this.iterators;

        // Listeners are notified before unlinking, because NodeIterator steps past the removed
        // node using its prev and next links. Swapping this block with the unlink below would
        // leave iterators holding a node that leads nowhere.
        if (!iteratorMap.isEmpty()) {

            // Iterate over all active iterators
            final Set iteratorSet = iteratorMap.keySet();

            for (Object listenerObj : iteratorSet) {

                // Every key in the map must be a NodeListener. The Boolean values stored by
                // iterator() are never read.
                NodeListener listener = (NodeListener) listenerObj;

                listener.onNodeRemoved(nodeToRemove);
            }
        }

        // Unlink node from doubly-linked chain
        Node prevNode = nodeToRemove.prev;
        // Both neighbours are captured before any link is rewritten.
        Node nextNode = nodeToRemove.next;

        // Update predecessor link or head
        if (prevNode != null) {
            prevNode.next = nextNode;
        } else {
            // The removed node was the first one, so head moves to its successor. Head becomes
            // null if it was the only node.
            this.head = nextNode;
        }

        // Update successor link or tail
        if (nextNode != null) {
            nextNode.prev = prevNode;
        } else {
            // The removed node was the last one, so tail moves back. Removing the only node leaves
            // both head and tail null.
            this.tail = prevNode;
        }

        // Clear node references for GC safety
        nodeToRemove.next = null;
        nodeToRemove.prev = null;

        // The value is read after unlinking. This is fine because only prev and next were cleared.
        return nodeToRemove.value;
    }

    @Override
    public final boolean equals(Object other) {

        // Reference equality shortcut
        if (other == this) {
            return true;
        }

        // Type check
        if (!(other instanceof LinkedNodeMap)) {
            return false;
        }

        LinkedNodeMap otherMap = (LinkedNodeMap) other;

        // Size mismatch -> quick failure
        if (this.size != otherMap.size) {
            // A size mismatch already proves the maps are unequal, so no traversal is needed.
            return false;
        }

        // Iterate both maps in order
        Iterator iter1 = iterator();
        // Each of these iterators is registered in the weak map like any other until it is garbage
        // collected.
        Iterator iter2 = otherMap.iterator();

        NodeIterator it1 = (NodeIterator) iter1;

        while (it1.hasNext()) {

            NodeIterator it2 = (NodeIterator) iter2;

            // Other iterator exhausted -> not equal
            if (!it2.hasNext()) {
                return false;
            }

            // Get entries
            Map.Entry entry1 = (Map.Entry) it1.next();

            Object nextObj2 = it2.next();

            // Null-safe comparison
            if (entry1 == null) {

                if (nextObj2 != null) {
                    return false;
                }

            } else {

                // Entries are compared pairwise in chain order. Maps with the same entries in a
                // different order are therefore unequal.
                if (!entry1.equals(nextObj2)) {
                    return false;
                }
            }
        }

        // Ensure second iterator also fully consumed
        return !it1.hasNext() && !((NodeIterator) iter2).hasNext();
    }

    @Override
    public final int hashCode() {

        Iterator iterator = iterator();

        // The sum ignores order and wraps on overflow, so maps that are equal under equals always
        // hash alike. For example, entries hashing to 3 and 5 give 8 in either order. An empty map
        // hashes to 0.
        int hash = 0;

        // Sum hashCodes of entries (standard map hashing approach)
        NodeIterator nodeIter = (NodeIterator) iterator;

        while (nodeIter.hasNext()) {

            Map.Entry entry = (Map.Entry) nodeIter.next();

            hash += entry.hashCode();
        }

        return hash;
    }

    @Override
    public final Iterator iterator() {

        // Create iterator over node chain
        NodeIterator iterator =
                new NodeIterator(this.head, this.tail, 0);

        // Register iterator for modification notifications
        this.iterators.put(iterator, Boolean.FALSE);

        return iterator;
    }

    @Override
    public final String toString() {

        StringBuilder sb = new StringBuilder("[");

        Iterator iter = iterator();

        NodeIterator nodeIter = (NodeIterator) iter;

        // Join entries with separator
        while (nodeIter.hasNext()) {

            Map.Entry entry = (Map.Entry) nodeIter.next();

            sb.append(entry.toString());

            // A separator is written only between entries, so an empty map prints "[]" and one
            // entry prints "[e]".
            if (nodeIter.hasNext()) {
                sb.append(", ");
            }
        }

        return sb.append("]").toString();
    }
}
